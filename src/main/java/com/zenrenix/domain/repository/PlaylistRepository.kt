/*
 * Declares playlist storage on two levels. Low-level calls take entity and cross-reference
 * objects. Management calls take playlist ids and lists of song ids. Reads either return a Flow
 * that keeps emitting or are one-shot suspend calls.
 */
package com.zenrenix.domain.repository

import com.zenrenix.data.local.entity.PlaylistEntity
import com.zenrenix.data.local.entity.PlaylistSongCrossRef
import com.zenrenix.data.local.entity.PlaylistWithSongs
import kotlinx.coroutines.flow.Flow

interface PlaylistRepository {
    fun getAll(): Flow<List<PlaylistEntity>>
    suspend fun getById(id: Long): PlaylistEntity?
    fun getPlaylistWithSongs(id: Long): Flow<PlaylistWithSongs?>
    suspend fun insert(playlist: PlaylistEntity): Long
    suspend fun update(playlist: PlaylistEntity)
    suspend fun delete(playlist: PlaylistEntity)

    // PlaylistSongCrossRef operations
    suspend fun addSong(crossRef: PlaylistSongCrossRef)
    suspend fun removeSong(playlistId: Long, songId: Long)
    /**
     * Takes cross-reference rows. reorderPlaylist below takes plain song ids in their new order
     * instead.
     */
    suspend fun reorderSongs(playlistId: Long, newOrder: List<PlaylistSongCrossRef>)

    // Playlist management
    suspend fun createPlaylist(name: String, songIds: List<Long> = emptyList()): Long
    suspend fun renamePlaylist(playlistId: Long, newName: String)
    suspend fun deletePlaylist(playlistId: Long)
    suspend fun addSongsToPlaylist(playlistId: Long, songIds: List<Long>)
    suspend fun reorderPlaylist(playlistId: Long, songIdsInNewOrder: List<Long>)
}
