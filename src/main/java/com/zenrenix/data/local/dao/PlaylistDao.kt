/*
 * Room access to playlists and their song links. getPlaylistWithSongs joins two observed queries,
 * the playlist row and its songs in cross-ref position order, into one Flow. addSong,
 * getMaxPosition and reorderSongs maintain the positions that this order relies on.
 */
package com.zenrenix.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.zenrenix.data.local.entity.PlaylistEntity
import com.zenrenix.data.local.entity.PlaylistSongCrossRef
import com.zenrenix.data.local.entity.PlaylistWithSongs
import com.zenrenix.data.local.entity.SongEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

@Dao
abstract class PlaylistDao {
    @Query("SELECT * FROM playlists ORDER BY name")
    abstract fun getAll(): Flow<List<PlaylistEntity>>

    @Query("SELECT * FROM playlists WHERE id = :id")
    abstract suspend fun getById(id: Long): PlaylistEntity?

    @Query("SELECT * FROM playlists WHERE id = :id")
    protected abstract fun observeById(id: Long): Flow<PlaylistEntity?>

    /**
     * A link whose song id has no row in songs yields nothing, so that song is left out of the
     * list.
     */
    @Query(
        "SELECT songs.* FROM songs INNER JOIN playlist_song_cross_ref AS ref ON ref.songId = songs.id " +
            "WHERE ref.playlistId = :playlistId ORDER BY ref.position"
    )
    protected abstract fun observeSongs(playlistId: Long): Flow<List<SongEntity>>

    /**
     * Emits null while no playlist has this id; songs come in position order.
     */
    open fun getPlaylistWithSongs(id: Long): Flow<PlaylistWithSongs?> =
        combine(observeById(id), observeSongs(id)) { playlist, songs ->
            playlist?.let { PlaylistWithSongs(it, songs) }
        }

    /**
     * Returns the row id Room assigned.
     */
    @Insert
    abstract suspend fun insert(playlist: PlaylistEntity): Long

    @Update
    abstract suspend fun update(playlist: PlaylistEntity)

    @Delete
    abstract suspend fun delete(playlist: PlaylistEntity)

    /**
     * This statement touches only the playlists table.
     */
    @Query("DELETE FROM playlists WHERE id = :playlistId")
    abstract suspend fun deleteById(playlistId: Long)

    /** A song already in the playlist keeps its place. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun addSong(crossRef: PlaylistSongCrossRef)

    /**
     * Leaves a gap in the positions; ordering by position still works.
     */
    @Query("DELETE FROM playlist_song_cross_ref WHERE playlistId = :playlistId AND songId = :songId")
    abstract suspend fun removeSong(playlistId: Long, songId: Long)

    @Query("DELETE FROM playlist_song_cross_ref WHERE playlistId = :playlistId")
    abstract suspend fun deleteAllSongsFromPlaylist(playlistId: Long)

    /** -1 for an empty playlist, so the first appended song gets position 0. */
    @Query("SELECT COALESCE(MAX(position), -1) FROM playlist_song_cross_ref WHERE playlistId = :playlistId")
    abstract suspend fun getMaxPosition(playlistId: Long): Int

    /** Replaces the playlist's songs with newOrder. */
    @Transaction
    open suspend fun reorderSongs(playlistId: Long, newOrder: List<PlaylistSongCrossRef>) {
        // Runs as one transaction, so a failure rolls back to the old list. Positions come from
        // the given refs and not from their list index: [(1, 7, 0), (1, 3, 1)] orders song 7
        // before song 3. A song listed twice keeps its first entry, because addSong ignores
        // conflicts.
        deleteAllSongsFromPlaylist(playlistId)
        newOrder.forEach { addSong(it) }
    }
}
