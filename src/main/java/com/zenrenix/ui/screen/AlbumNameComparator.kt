package com.zenrenix.ui.screen

/**
 * Comparator for sorting AlbumInfo by name using the given comparator.
 */
class AlbumNameComparator<T>(private val comparator: Comparator<in String>) : Comparator<T> {
    /**
     * Both arguments must be AlbumInfo; any other type throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int = comparator.compare((a as AlbumInfo).name, (b as AlbumInfo).name)
}
