/*
 * Implements the playlist repository over a Room DAO. The single-call methods pass straight
 * through to the DAO. The multi-step operations run inside database.withTransaction, so the
 * playlist row and its song cross-refs commit or roll back together. Song order is kept as a
 * position on each cross-ref: numbered from zero on create and reorder, and continued after the
 * current maximum on add.
 */
package com.zenrenix.data.repository

import androidx.room.withTransaction
import com.zenrenix.data.local.MusikkDatabase
import com.zenrenix.data.local.dao.PlaylistDao
import com.zenrenix.data.local.entity.PlaylistEntity
import com.zenrenix.data.local.entity.PlaylistSongCrossRef
import com.zenrenix.data.local.entity.PlaylistWithSongs
import com.zenrenix.domain.repository.PlaylistRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class PlaylistRepositoryImpl @Inject constructor(
    private val playlistDao: PlaylistDao,
    private val database:    MusikkDatabase,
) : PlaylistRepository {

    override fun getAll(): Flow<List<PlaylistEntity>> = playlistDao.getAll()

    override suspend fun getById(id: Long): PlaylistEntity? = playlistDao.getById(id)

    override fun getPlaylistWithSongs(id: Long): Flow<PlaylistWithSongs?> =
        playlistDao.getPlaylistWithSongs(id)

    override suspend fun insert(playlist: PlaylistEntity): Long = playlistDao.insert(playlist)

    override suspend fun update(playlist: PlaylistEntity) = playlistDao.update(playlist)

    override suspend fun delete(playlist: PlaylistEntity) = playlistDao.delete(playlist)

    override suspend fun addSong(crossRef: PlaylistSongCrossRef) = playlistDao.addSong(crossRef)

    override suspend fun removeSong(playlistId: Long, songId: Long) =
        playlistDao.removeSong(playlistId, songId)

    override suspend fun reorderSongs(playlistId: Long, newOrder: List<PlaylistSongCrossRef>) =
        playlistDao.reorderSongs(playlistId, newOrder)

    // ── Atomisk operasjon ─────────────────────────────────────────────────────

    override suspend fun createPlaylist(name: String, songIds: List<Long>): Long =
        database.withTransaction {
            // One timestamp feeds both fields, so a new playlist starts with createdAt equal to
            // updatedAt.
            val now = System.currentTimeMillis()
            val id  = playlistDao.insert(
                PlaylistEntity(
                    name      = name,
                    createdAt = now,
                    updatedAt = now,
                )
            )
            // Positions follow list order: songIds [7, 3] gives song 7 position 0 and song 3
            // position 1. If any addSong throws, the transaction also rolls back the playlist
            // insert.
            songIds.forEachIndexed { index, songId ->
                playlistDao.addSong(
                    PlaylistSongCrossRef(
                        playlistId = id,
                        songId     = songId,
                        position   = index,
                    )
                )
            }
            // The lambda's last value is the row id from insert, which becomes the result of
            // createPlaylist.
            id
        }

    override suspend fun addSongsToPlaylist(playlistId: Long, songIds: List<Long>) =
        database.withTransaction {
            // An unknown playlistId ends the transaction without adding songs or touching
            // updatedAt.
            val playlist = playlistDao.getById(playlistId) ?: return@withTransaction
            // New songs go after the existing ones. With a current maximum of 4, the songs get 5,
            // 6 and so on, because the postfix ++ uses the value before incrementing.
            var nextPosition = playlistDao.getMaxPosition(playlistId) + 1

            songIds.forEach { songId ->
                playlistDao.addSong(
                    PlaylistSongCrossRef(
                        playlistId = playlistId,
                        songId     = songId,
                        position   = nextPosition++,
                    )
                )
            }

            // This is reached only when the playlist exists, and it stamps the change time on the
            // copied row.
            playlistDao.update(playlist.copy(updatedAt = System.currentTimeMillis()))
        }

    override suspend fun reorderPlaylist(playlistId: Long, songIdsInNewOrder: List<Long>) =
        database.withTransaction {
            // Positions are rebuilt from zero in the order the caller gives.
            val newRefs = songIdsInNewOrder.mapIndexed { index, songId ->
                PlaylistSongCrossRef(
                    playlistId = playlistId,
                    songId     = songId,
                    position   = index,
                )
            }
            // The new order is written before the playlist lookup, inside the same transaction.
            playlistDao.reorderSongs(playlistId, newRefs)

            // Oppdater updatedAt
            val playlist = playlistDao.getById(playlistId) ?: return@withTransaction
            playlistDao.update(playlist.copy(updatedAt = System.currentTimeMillis()))
        }

    override suspend fun renamePlaylist(playlistId: Long, newName: String) {
        // This runs outside a transaction, and a missing playlist makes the rename a silent no-op.
        val playlist = playlistDao.getById(playlistId) ?: return
        playlistDao.update(playlist.copy(name = newName, updatedAt = System.currentTimeMillis()))
    }

    override suspend fun deletePlaylist(playlistId: Long) = database.withTransaction {
        // The song links and the playlist row are deleted in one transaction, so neither delete is
        // kept without the other.
        playlistDao.deleteAllSongsFromPlaylist(playlistId)
        playlistDao.deleteById(playlistId)
    }
}
