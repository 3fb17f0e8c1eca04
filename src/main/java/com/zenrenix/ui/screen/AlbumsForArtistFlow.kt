package com.zenrenix.ui.screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/**
 * Flow that filters albums by the given artist and sorts them by album name.
 */
class AlbumsForArtistFlow(private val upstream: Flow<List<AlbumInfo>>, private val viewModel: BrowseViewModel, private val artistName: String) : Flow<List<AlbumInfo>> {
    /**
     * A blank artist name disables filtering, so every album passes.
     */
    override suspend fun collect(collector: FlowCollector<List<AlbumInfo>>) {
        upstream.map { albums ->
            val filtered = albums.filter { album ->
                // Filter by artist
                if (!artistName.isNullOrBlank()) {
                    // Case-insensitive match, so "abba" selects albums by "ABBA".
                    album.artist.equals(artistName, ignoreCase = true)
                } else {
                    true
                }
            }
            // The collator is read from the view model on each emission.
            filtered.sortedWith(AlbumNameComparator(viewModel.nnCollator))
        }.collect(collector)
    }
}
