/*
 * Returns null for every item, and the Nothing? return type allows no other result.
 */
package com.zenrenix.ui.screen.songs

internal object SongItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
