/*
 * Turns a per-item key function into an index-based one by applying it to items[index]. An
 * out-of-range index throws.
 */
package com.zenrenix.ui.screen.songs

internal class SongItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
