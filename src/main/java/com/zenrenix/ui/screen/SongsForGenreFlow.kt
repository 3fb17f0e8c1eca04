package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/**
 * Flow that sorts songs by title when genre is selected.
 */
class SongsForGenreFlow(private val upstream: Flow<List<SongEntity>>, private val viewModel: BrowseViewModel) : Flow<List<SongEntity>> {
    override suspend fun collect(collector: FlowCollector<List<SongEntity>>) {
        // Every upstream list is re-sorted into a new list; titles the collator ranks equal stay
        // in upstream order.
        upstream.map { songs ->
            // Sort by title with the view model's collator
            songs.sortedWith(Comparator { s1, s2 ->
                viewModel.nnCollator.compare(s1.title, s2.title)
            })
        }.collect(collector)
    }
}
