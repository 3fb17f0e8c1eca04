/*
 * Room queries over the songs table. Flow queries feed the library views and emit again on any
 * change, while the suspend queries and updates serve the scan and the BPM and ReplayGain passes.
 * A song's detection state lives in bpm, bpmSource and bpmConfidence. The pending, reset and
 * update queries move a song between never analysed, failed and valued.
 */
package com.zenrenix.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zenrenix.data.local.entity.BpmSource
import com.zenrenix.data.local.entity.SongEntity
import kotlinx.coroutines.flow.Flow

/**
 * Song ids are MediaStore ids, so inserting a known id replaces the row (the scan relies on it).
 * BpmSource constants are passed as defaulted parameters rather than written into the SQL.
 */
@Dao
interface SongDao {
    @Query("SELECT * FROM songs ORDER BY title")
    fun getAll(): Flow<List<SongEntity>>

    /**
     * A one-time unordered snapshot for callers that need every row at once rather than a stream.
     */
    @Query("SELECT * FROM songs")
    suspend fun getAllList(): List<SongEntity>

    @Query("SELECT * FROM songs WHERE id = :id")
    suspend fun getById(id: Long): SongEntity?

    @Query("SELECT * FROM songs WHERE artist = :artist ORDER BY title")
    fun getByArtist(artist: String): Flow<List<SongEntity>>

    /**
     * Songs whose trackNumber is NULL sort before numbered tracks.
     */
    @Query("SELECT * FROM songs WHERE album = :album ORDER BY trackNumber")
    fun getByAlbum(album: String): Flow<List<SongEntity>>

    @Query("SELECT * FROM songs WHERE genre = :genre ORDER BY title")
    fun getByGenre(genre: String): Flow<List<SongEntity>>

    @Query("SELECT * FROM songs WHERE year = :year ORDER BY title")
    fun getByYear(year: Int): Flow<List<SongEntity>>

    @Query("SELECT * FROM songs WHERE albumArtist = :albumArtist ORDER BY album, trackNumber")
    fun getByAlbumArtist(albumArtist: String): Flow<List<SongEntity>>

    /** Songs without a BPM come first (SQLite sorts NULL lowest). */
    @Query("SELECT * FROM songs ORDER BY bpm, title")
    fun getAllSortedByBpm(): Flow<List<SongEntity>>

    @Query("SELECT * FROM songs WHERE bpm IS NULL ORDER BY title")
    fun getSongsWithoutBpm(): Flow<List<SongEntity>>

    /**
     * Values come straight from the stored strings, so a placeholder shared by many songs appears
     * once.
     */
    @Query("SELECT DISTINCT artist FROM songs ORDER BY artist")
    fun getDistinctArtists(): Flow<List<String>>

    @Query("SELECT DISTINCT album FROM songs ORDER BY album")
    fun getDistinctAlbums(): Flow<List<String>>

    @Query("SELECT DISTINCT genre FROM songs ORDER BY genre")
    fun getDistinctGenres(): Flow<List<String>>

    /**
     * Year is nullable, so NULL is filtered out to keep the list of Int.
     */
    @Query("SELECT DISTINCT year FROM songs WHERE year IS NOT NULL ORDER BY year")
    fun getDistinctYears(): Flow<List<Int>>

    /**
     * The query goes between LIKE's wildcards unescaped, so a % or _ in it matches any text;
     * SQLite's LIKE ignores ASCII case.
     */
    @Query("SELECT * FROM songs WHERE title LIKE '%' || :query || '%' ORDER BY title")
    fun searchByTitle(query: String): Flow<List<SongEntity>>

    /**
     * REPLACE overwrites every column with the passed entity's values, including the BPM and
     * ReplayGain fields.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(song: SongEntity): Long

    /**
     * Returns one row id per song, in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(songs: List<SongEntity>): List<Long>

    @Update
    suspend fun update(song: SongEntity)

    @Query("DELETE FROM songs WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * Songs never analysed: NONE with no confidence. A song whose detection failed gets NONE with
     * confidence 0 and is only tried again after resetNonTagBpmValues. Increasing id, so the
     * worker's checkpoint can resume after an id.
     */
    @Query("SELECT * FROM songs WHERE bpmSource = :none AND bpmConfidence IS NULL ORDER BY id")
    suspend fun getSongsPendingBpmDetection(none: BpmSource = BpmSource.NONE): List<SongEntity>

    /**
     * With a checkpoint of 42, the list restarts at the first pending id above 42.
     */
    @Query("SELECT * FROM songs WHERE bpmSource = :none AND bpmConfidence IS NULL AND id > :songId ORDER BY id")
    suspend fun getSongsPendingBpmDetectionAfter(songId: Long, none: BpmSource = BpmSource.NONE): List<SongEntity>

    /**
     * Leaves bpmConfidence as it is, so a song whose source is NONE and whose confidence is still
     * NULL stays pending for the queries above.
     */
    @Query("UPDATE songs SET bpm = :bpm, bpmSource = :source WHERE id = :songId")
    suspend fun updateBpm(songId: Long, bpm: Int?, source: BpmSource)

    @Query("UPDATE songs SET bpm = :bpm, bpmSource = :source, bpmConfidence = :confidence WHERE id = :songId")
    suspend fun updateBpmWithConfidence(songId: Long, bpm: Int?, source: BpmSource, confidence: Float?)

    /** Makes every song without a tagged BPM pending again. */
    @Query("UPDATE songs SET bpm = NULL, bpmSource = :none, bpmConfidence = NULL WHERE bpmSource != :tag")
    suspend fun resetNonTagBpmValues(none: BpmSource = BpmSource.NONE, tag: BpmSource = BpmSource.TAG)

    /**
     * Unlike the pending queries, this also returns songs whose detection failed, which have a
     * confidence set.
     */
    @Query("SELECT * FROM songs WHERE bpmSource = :none ORDER BY id")
    suspend fun getSongsWithBpmSourceNone(none: BpmSource = BpmSource.NONE): List<SongEntity>

    /** A null contributing artist keeps the stored one. */
    @Query("UPDATE songs SET bpm = :bpm, bpmSource = :bpmSource, contributingArtist = COALESCE(:contributingArtist, contributingArtist) WHERE id = :songId")
    suspend fun updateExtendedMetadata(songId: Long, bpm: Int?, bpmSource: BpmSource, contributingArtist: String?)

    /**
     * A song whose tags hold no gain keeps both values NULL and is returned again by every later
     * call.
     */
    @Query("SELECT * FROM songs WHERE replayGainTrackDb IS NULL AND replayGainAlbumDb IS NULL ORDER BY id")
    suspend fun getSongsWithoutReplayGain(): List<SongEntity>

    @Query("UPDATE songs SET replayGainTrackDb = :trackGain, replayGainAlbumDb = :albumGain WHERE id = :songId")
    suspend fun updateReplayGain(songId: Long, trackGain: Float?, albumGain: Float?)
}
