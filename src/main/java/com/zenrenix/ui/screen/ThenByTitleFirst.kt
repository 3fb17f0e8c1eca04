package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

/**
 * Composite comparator that sorts by primary comparator, then by title on tie.
 */
class ThenByTitleFirst<T>(private val previous: Comparator<T>, private val titleComparator: Comparator<in String>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primaryResult = previous.compare(a, b)
        // Title is consulted only when the primary comparator ties.
        if (primaryResult != 0) {
            return primaryResult
        }
        // The title tie-break requires SongEntity; other types throw ClassCastException.
        return titleComparator.compare((a as SongEntity).title, (b as SongEntity).title)
    }
}
