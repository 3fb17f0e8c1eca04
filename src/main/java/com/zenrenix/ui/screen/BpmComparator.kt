package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

/**
 * Comparator for sorting SongEntity by BPM ascending (nullable values sorted to end).
 */
class BpmComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // A missing BPM counts as Int.MAX_VALUE: 120, null, 90 sorts as 90, 120, null.
        val aBpm = (a as SongEntity).bpm ?: Int.MAX_VALUE
        val bBpm = (b as SongEntity).bpm ?: Int.MAX_VALUE
        return aBpm.compareTo(bBpm)
    }
}
