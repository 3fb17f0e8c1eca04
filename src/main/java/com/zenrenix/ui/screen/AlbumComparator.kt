package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

/**
 * Comparator for sorting SongEntity by album using the given comparator.
 */
class AlbumComparator<T>(private val comparator: Comparator<in String>) : Comparator<T> {
    /**
     * Arguments that are not SongEntity make the cast throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int = comparator.compare((a as SongEntity).album, (b as SongEntity).album)
}
