/*
 * Maps each song list from the source to one ArtistInfo per artist, sorted by name with the view
 * model's nnCollator.
 */
package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter for artist information computed from songs.
 */
class ArtistInfoFlow(
    private val source: Flow<List<SongEntity>>,
    private val viewModel: BrowseViewModel
) : Flow<List<ArtistInfo>> {
    override suspend fun collect(collector: FlowCollector<List<ArtistInfo>>) {
        // Per artist, counts all songs and the distinct album names among them: albums A, A, B
        // give 3 songs and 2 albums.
        source.collect { songs ->
            val artists = songs
                .groupBy { it.artist }
                .map { (artist, songList) ->
                    ArtistInfo(artist, songList.size, songList.map { it.album }.distinct().size)
                }
                .sortedWith(compareBy(viewModel.nnCollator) { it.name })
            collector.emit(artists)
        }
    }
}
