/*
 * Groups each song list from the source by genre into GenreInfo entries that carry the song count,
 * sorted by name with the view model's nnCollator.
 */
package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter for genre information computed from songs.
 */
class GenreInfoFlow(
    private val source: Flow<List<SongEntity>>,
    private val viewModel: BrowseViewModel
) : Flow<List<GenreInfo>> {
    override suspend fun collect(collector: FlowCollector<List<GenreInfo>>) {
        source.collect { songs ->
            val genres = songs
                .groupBy { it.genre }
                .map { (genre, songList) -> GenreInfo(genre, songList.size) }
                .sortedWith(compareBy(viewModel.nnCollator) { it.name })
            // An empty song list still emits, as an empty genre list.
            collector.emit(genres)
        }
    }
}
