package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/**
 * Flow that sorts songs by title when artist is selected.
 */
class SongsForArtistFlow(private val upstream: Flow<List<SongEntity>>, private val viewModel: BrowseViewModel) : Flow<List<SongEntity>> {
    override suspend fun collect(collector: FlowCollector<List<SongEntity>>) {
        // Each emission is sorted into a new list; equal titles keep upstream order because the
        // sort is stable.
        upstream.map { songs ->
            // Sort by title with the view model's collator
            songs.sortedWith(Comparator { s1, s2 ->
                viewModel.nnCollator.compare(s1.title, s2.title)
            })
        }.collect(collector)
    }
}
