/*
 * Turns each song list from the source into one AlbumInfo per album name, sorted by name with the
 * view model's nnCollator, and re-emits it.
 */
package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter for album information computed from songs.
 */
class AlbumInfoFlow(
    private val source: Flow<List<SongEntity>>,
    private val viewModel: BrowseViewModel
) : Flow<List<AlbumInfo>> {
    override suspend fun collect(collector: FlowCollector<List<AlbumInfo>>) {
        // groupBy keeps source order, so each album's first song supplies its artist, art URI and
        // year; the whole list is rebuilt on every emission.
        source.collect { songs ->
            val albums = songs
                .groupBy { it.album }
                .map { (album, songList) ->
                    AlbumInfo(
                        name = album,
                        artist = songList.firstOrNull()?.artist ?: "",
                        albumArtUri = songList.firstOrNull()?.albumArtUri,
                        songCount = songList.size,
                        year = songList.firstOrNull()?.year
                    )
                }
                .sortedWith(compareBy(viewModel.nnCollator) { it.name })
            collector.emit(albums)
        }
    }
}
