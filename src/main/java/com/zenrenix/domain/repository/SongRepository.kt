/*
 * Declares song library storage. Flow queries list, filter, search and browse distinct artists,
 * albums, years and genres. Suspend calls insert and update songs and keep track of BPM values.
 * Each BPM write records a BpmSource, and one variant also takes a nullable confidence.
 */
package com.zenrenix.domain.repository

import com.zenrenix.data.local.entity.BpmSource
import com.zenrenix.data.local.entity.SongEntity
import kotlinx.coroutines.flow.Flow

interface SongRepository {
    fun getAll(): Flow<List<SongEntity>>
    suspend fun insert(song: SongEntity): Long
    suspend fun insertAll(songs: List<SongEntity>): List<Long>
    suspend fun update(song: SongEntity)
    /**
     * The bpm argument is nullable, so a call may store no BPM value while still passing a source.
     */
    suspend fun updateBpm(songId: Long, bpm: Int?, source: BpmSource)
    suspend fun updateBpmWithConfidence(songId: Long, bpm: Int?, source: BpmSource, confidence: Float?)
    fun getAllSortedByBpm(): Flow<List<SongEntity>>
    fun searchByTitle(query: String): Flow<List<SongEntity>>
    fun getByArtist(artist: String): Flow<List<SongEntity>>
    fun getByAlbum(album: String): Flow<List<SongEntity>>
    fun getByAlbumArtist(albumArtist: String): Flow<List<SongEntity>>
    fun getByYear(year: Int): Flow<List<SongEntity>>
    fun getByGenre(genre: String): Flow<List<SongEntity>>
    fun getDistinctArtists(): Flow<List<String>>
    fun getDistinctAlbums(): Flow<List<String>>
    fun getDistinctYears(): Flow<List<Int>>
    fun getDistinctGenres(): Flow<List<String>>
    fun getSongsWithoutBpm(): Flow<List<SongEntity>>
    /**
     * Returns a single list rather than a Flow. The After variant narrows the query by a song id.
     */
    suspend fun getSongsPendingBpmDetection(): List<SongEntity>
    suspend fun getSongsPendingBpmDetectionAfter(songId: Long): List<SongEntity>
    suspend fun resetNonTagBpmValues()
}
