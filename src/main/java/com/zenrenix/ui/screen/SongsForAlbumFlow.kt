package com.zenrenix.ui.screen

import com.zenrenix.data.local.entity.SongEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/**
 * Flow that sorts songs by track number when album is selected.
 */
class SongsForAlbumFlow(private val upstream: Flow<List<SongEntity>>) : Flow<List<SongEntity>> {
    override suspend fun collect(collector: FlowCollector<List<SongEntity>>) {
        // Each emission yields a new sorted list; equal track numbers keep upstream order.
        upstream.map { songs ->
            // Sort by track number, songs without one go last
            songs.sortedWith(Comparator { a, b ->
                val aTrack = a.trackNumber ?: Int.MAX_VALUE
                // Missing numbers become Int.MAX_VALUE: tracks 2, null, 1 sort as 1, 2, null.
                val bTrack = b.trackNumber ?: Int.MAX_VALUE
                aTrack.compareTo(bTrack)
            })
        }.collect(collector)
    }
}
