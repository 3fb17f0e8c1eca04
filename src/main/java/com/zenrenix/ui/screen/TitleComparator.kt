package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

/**
 * Comparator for sorting SongEntity by title using the given comparator.
 */
class TitleComparator<T>(private val comparator: Comparator<in String>) : Comparator<T> {
    /**
     * Both arguments must be SongEntity; anything else throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int = comparator.compare((a as SongEntity).title, (b as SongEntity).title)
}
