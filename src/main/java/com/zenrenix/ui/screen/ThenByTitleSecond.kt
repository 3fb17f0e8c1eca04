package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

/**
 * Composite comparator that sorts by primary comparator, then by title on tie.
 */
class ThenByTitleSecond<T>(private val previous: Comparator<T>, private val titleComparator: Comparator<in String>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primaryResult = previous.compare(a, b)
        // Any non-zero primary result wins; title only breaks ties.
        if (primaryResult != 0) {
            return primaryResult
        }
        // Both arguments must be SongEntity here, or the cast throws.
        return titleComparator.compare((a as SongEntity).title, (b as SongEntity).title)
    }
}
