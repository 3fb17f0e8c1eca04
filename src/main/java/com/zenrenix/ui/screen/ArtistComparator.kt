package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

/**
 * Comparator for sorting SongEntity by artist using the given comparator.
 */
class ArtistComparator<T>(private val comparator: Comparator<in String>) : Comparator<T> {
    /**
     * Both arguments must be SongEntity, or the cast throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int = comparator.compare((a as SongEntity).artist, (b as SongEntity).artist)
}
