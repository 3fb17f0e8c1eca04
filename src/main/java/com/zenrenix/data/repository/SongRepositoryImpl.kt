/*
 * Keeps a Room song table in step with the device's MediaStore audio collection and exposes that
 * table to the rest of the app. A scan reads every song from MediaStore, carries user-kept fields
 * over from existing rows, writes the result, deletes rows whose IDs vanished, then runs two
 * extended tag passes and finally queues background BPM detection. Progress is published through a
 * StateFlow that moves from Scanning to Complete or Error. A ContentObserver can trigger the same
 * scan, debounced on a shared IO scope. All query and update methods pass straight through to the
 * DAO.
 */
package com.zenrenix.data.repository

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.zenrenix.MusikkApp
import com.zenrenix.data.bpm.BpmDetectionWorker
import com.zenrenix.data.local.dao.SongDao
import com.zenrenix.data.local.entity.BpmSource
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.data.model.ScanProgress
import com.zenrenix.data.scanner.ExtendedMetadataScanner
import com.zenrenix.data.scanner.MediaStoreScanner
import com.zenrenix.domain.repository.SongRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SongRepositoryImpl @Inject constructor(
    private val songDao: SongDao,
    private val scanner: MediaStoreScanner,
    private val extendedMetadataScanner: ExtendedMetadataScanner,
    @ApplicationContext private val context: Context
) : SongRepository {

    /**
     * Moves Idle, then Scanning per phase, then Complete or Error; stays at its last value until
     * the next scan starts.
     */
    private val _scanProgress = MutableStateFlow<ScanProgress>(ScanProgress.Idle)
    val scanProgress: StateFlow<ScanProgress> = _scanProgress.asStateFlow()

    /**
     * Null means no observer is registered; registerContentObserver and unregisterContentObserver
     * use this to stay idempotent.
     */
    private var contentObserver: ContentObserver? = null
    /**
     * Holds the pending debounced rescan so a new change notification can cancel it.
     */
    private var debounceJob: Job? = null
    /**
     * SupervisorJob keeps one failed or cancelled rescan from cancelling the scope, so later
     * notifications can still launch scans.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun scanAndInsert() {
        try {
            // Counts are zero here because the song total is unknown until the MediaStore query
            // returns.
            _scanProgress.value = ScanProgress.Scanning(0, 0, "MEDIA_STORE")
            val songs = scanner.scanAllSongs()
            _scanProgress.value = ScanProgress.Scanning(songs.size, songs.size, "MEDIA_STORE")

            // Preserve user-entered fields (contributing artist, BPM, ReplayGain) from existing rows.
            // Index by ID for O(1) lookup.
            val existingSongs = songDao.getAllList().associateBy { it.id }
            // Merge example: an existing row with id 5 and bpm 120, rescanned with id 5, keeps bpm
            // 120 and its BPM source, confidence, ReplayGain and contributing artist, while every
            // other field comes from the fresh scan. New IDs pass through unchanged.
            val songsWithUserData = songs.map { newSong ->
                val existing = existingSongs[newSong.id]
                if (existing != null) {
                    newSong.copy(
                        contributingArtist = existing.contributingArtist,
                        bpm = existing.bpm,
                        bpmSource = existing.bpmSource,
                        bpmConfidence = existing.bpmConfidence,
                        replayGainTrackDb = existing.replayGainTrackDb,
                        replayGainAlbumDb = existing.replayGainAlbumDb
                    )
                } else {
                    newSong
                }
            }

            // Stale IDs are the existing keys minus the scanned IDs: existing {1,2,3} and scanned
            // {2,3,4} deletes [1]. An empty scan result therefore deletes every existing row.
            songDao.insertAll(songsWithUserData)
            // Rows whose files are gone from MediaStore are removed, so deleted songs leave the library.
            songDao.deleteByIds((existingSongs.keys - songs.map { it.id }.toSet()).toList())
            Log.d(TAG, "MediaStore scan complete: ${songs.size} songs inserted into Room")

            // Post-scan pipeline phase 1: extended metadata
            // The extended scan runs after MediaStore so it can update Room records with data
            // MediaStore doesn't provide.
            _scanProgress.value = ScanProgress.Scanning(0, 0, "EXTENDED_METADATA")
            // Both tag passes run while progress still reads EXTENDED_METADATA with zero counts.
            // They run after the Room write, so they work on the merged rows.
            val extendedResult = extendedMetadataScanner.scanUntaggedSongs()
            Log.d(TAG, "Extended metadata scan complete: scanned=${extendedResult.scannedCount}, " +
                "updated=${extendedResult.updatedCount}, failed=${extendedResult.failedCount}")

            // Post-scan pipeline phase 2: ReplayGain tags
            val replayGainResult = extendedMetadataScanner.scanReplayGainTags()
            Log.d(TAG, "ReplayGain scan complete: scanned=${replayGainResult.scannedCount}, " +
                "updated=${replayGainResult.updatedCount}, failed=${replayGainResult.failedCount}")

            // Complete reports the MediaStore count, not the counts from the tag passes. If
            // enqueueBpmDetection then throws, the catch below overwrites Complete with Error.
            _scanProgress.value = ScanProgress.Complete(songs.size)

            // Enqueue BPM detection after all metadata scans complete.
            enqueueBpmDetection()
        } catch (e: Exception) {
            // A cancelled scan (a newer change notification restarts it) is no failure.
            if (e is CancellationException) throw e
            // Any non-cancellation failure, from MediaStore, Room, a tag pass or WorkManager, ends
            // here and the scan stops at that step.
            Log.e(TAG, "Scan failed", e)
            // Uses a fixed fallback text when the exception carries no message.
            _scanProgress.value = ScanProgress.Error(e.message ?: "Ukjend feil")
        }
    }

    /**
     * Register a ContentObserver on [MediaStore.Audio.Media.EXTERNAL_CONTENT_URI].
     * When audio files change (new files, deletions, tag edits), triggers a
     * debounced re-scan.
     */
    fun registerContentObserver() {
        // A second call while registered does nothing, so an observer is never registered twice.
        if (contentObserver != null) return
        // onChange runs on the main thread; the scan itself runs on the IO scope.
        val handler = Handler(Looper.getMainLooper())
        contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                Log.d(TAG, "MediaStore changed: $uri")
                // Each notification cancels the pending job and restarts the wait. Ten changes
                // within three seconds therefore give one scan, three seconds after the last
                // change. A scan that is already running is cancelled as well.
                debounceJob?.cancel()
                debounceJob = scope.launch {
                    delay(CONTENT_OBSERVER_DEBOUNCE_MS)
                    scanAndInsert()
                }
            }
        }
        // The true flag also delivers changes to individual item URIs beneath the collection URI.
        context.contentResolver.registerContentObserver(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            true,
            contentObserver!!
        )
        Log.d(TAG, "ContentObserver registered for MediaStore audio changes")
    }

    /**
     * Safe to call when nothing is registered. Clearing the field lets registerContentObserver
     * register again later.
     */
    fun unregisterContentObserver() {
        contentObserver?.let {
            context.contentResolver.unregisterContentObserver(it)
            contentObserver = null
            Log.d(TAG, "ContentObserver unregistered")
        }
    }

    /**
     * Schedule BPM detection as a WorkManager OneTimeWorkRequest.
     */
    private fun enqueueBpmDetection() {
        // The force flag is one-shot: it is read and then removed, so only the next enqueue sees
        // it.
        val prefs = context.getSharedPreferences(MusikkApp.PREFS_NAME, Context.MODE_PRIVATE)
        val forceRescan = prefs.getBoolean(MusikkApp.KEY_FORCE_BPM_RESCAN, false)
        if (forceRescan) {
            // Clear the saved resume state so the worker starts from the beginning
            BpmDetectionWorker.clearResumeState(context)
            prefs.edit().remove(MusikkApp.KEY_FORCE_BPM_RESCAN).apply()
        }

        // The worker receives the force decision as input data under the key FORCE_RESCAN.
        val inputData = workDataOf("FORCE_RESCAN" to forceRescan)

        val workRequest = OneTimeWorkRequest.Builder(BpmDetectionWorker::class.java)
            .setInputData(inputData)
            .build()

        // With a forced rescan, REPLACE swaps out any queued or running detection for a fresh run.
        // Otherwise KEEP leaves existing work alone, and this request is dropped when one is
        // already pending or running.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                BpmDetectionWorker.UNIQUE_WORK_NAME,
                if (forceRescan) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
                workRequest
            )

        Log.d(TAG, "Enqueued BPM detection (forceRescan=$forceRescan)")
    }

    /**
     * This method and every method below delegate to the DAO with no extra logic.
     */
    override fun getAll(): Flow<List<SongEntity>> = songDao.getAll()

    override fun getByArtist(artist: String): Flow<List<SongEntity>> =
        songDao.getByArtist(artist)

    override fun getByAlbum(album: String): Flow<List<SongEntity>> =
        songDao.getByAlbum(album)

    override fun getByGenre(genre: String): Flow<List<SongEntity>> =
        songDao.getByGenre(genre)

    override fun getByYear(year: Int): Flow<List<SongEntity>> =
        songDao.getByYear(year)

    override fun getByAlbumArtist(albumArtist: String): Flow<List<SongEntity>> =
        songDao.getByAlbumArtist(albumArtist)

    override fun getAllSortedByBpm(): Flow<List<SongEntity>> =
        songDao.getAllSortedByBpm()

    override fun getSongsWithoutBpm(): Flow<List<SongEntity>> =
        songDao.getSongsWithoutBpm()

    override fun getDistinctArtists(): Flow<List<String>> =
        songDao.getDistinctArtists()

    override fun getDistinctAlbums(): Flow<List<String>> =
        songDao.getDistinctAlbums()

    override fun getDistinctGenres(): Flow<List<String>> =
        songDao.getDistinctGenres()

    override fun getDistinctYears(): Flow<List<Int>> =
        songDao.getDistinctYears()

    override fun searchByTitle(query: String): Flow<List<SongEntity>> =
        songDao.searchByTitle(query)

    override suspend fun insert(song: SongEntity): Long =
        songDao.insert(song)

    override suspend fun insertAll(songs: List<SongEntity>): List<Long> =
        songDao.insertAll(songs)

    override suspend fun update(song: SongEntity) =
        songDao.update(song)

    override suspend fun getSongsPendingBpmDetection(): List<SongEntity> =
        songDao.getSongsPendingBpmDetection()

    override suspend fun getSongsPendingBpmDetectionAfter(songId: Long): List<SongEntity> =
        songDao.getSongsPendingBpmDetectionAfter(songId)

    override suspend fun updateBpm(songId: Long, bpm: Int?, source: BpmSource) =
        songDao.updateBpm(songId, bpm, source)

    override suspend fun updateBpmWithConfidence(
        songId: Long,
        bpm: Int?,
        source: BpmSource,
        confidence: Float?
    ) = songDao.updateBpmWithConfidence(songId, bpm, source, confidence)

    override suspend fun resetNonTagBpmValues() =
        songDao.resetNonTagBpmValues()

    companion object {
        private const val TAG = "SongRepositoryImpl"
        // Quiet period in milliseconds that MediaStore changes must leave before a rescan starts.
        private const val CONTENT_OBSERVER_DEBOUNCE_MS = 3000L
    }
}
