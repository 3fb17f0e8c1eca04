/*
 * Turns a per-item content-type function into an index-based one by looking up items[index] first.
 * An index outside the list throws.
 */
package com.zenrenix.ui.screen.songs

internal class SongItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
