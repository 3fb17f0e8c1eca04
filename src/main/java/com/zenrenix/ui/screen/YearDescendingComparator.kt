package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

/**
 * Comparator for sorting SongEntity by year (descending, newest first).
 */
class YearDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Swapped arguments give descending order; missing years count as 0, so sort last.
        val yearB = (b as SongEntity).year ?: 0
        val yearA = (a as SongEntity).year ?: 0
        return yearB.compareTo(yearA)
    }
}
