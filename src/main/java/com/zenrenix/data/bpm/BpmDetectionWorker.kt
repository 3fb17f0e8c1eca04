/*
 * Finds a tempo for each song the repository lists as pending, as a Hilt-injected WorkManager job,
 * and writes a BPM, source tag and confidence back through SongRepository. doWork first promotes
 * itself to the foreground. On the first attempt of a forced rescan it resets non-tag values. It
 * then loads pending songs, resuming after a checkpoint song id kept in private SharedPreferences.
 * Each song is decoded once, and the PCM passes through offline detectors and then an online
 * lookup, stopping at the first result that clears its threshold. The checkpoint is written after
 * every finished song and cleared when the list is done or empty.
 */
package com.zenrenix.data.bpm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.zenrenix.R
import com.zenrenix.data.local.entity.BpmSource
import com.zenrenix.domain.repository.SongRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.CancellationException

/**
 * Background worker for BPM detection using multi-tier strategy:
 * Tier 1 (Primary): TarsosDSP signal processing (offline)
 * Tier 2 (Fallback): SimpleTempoEstimator autocorrelation (offline)
 * Tier 3 (Fallback): Online BPM lookup
 * 
 * Runs in foreground mode because decoding and DSP analysis of a whole library can take long.
 */
@HiltWorker
class BpmDetectionWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val songRepository: SongRepository,
    private val audioDecoder: AudioDecoder,
    private val tarsosProcessor: TarsosProcessor,
    private val simpleTempoEstimator: SimpleTempoEstimator,
    private val onlineBpmLookup: OnlineBpmLookup
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "BpmDetectionWorker"
        private const val NOTIFICATION_ID = 9001
        private const val NOTIFICATION_CHANNEL_ID = "bpm_detection"
        const val UNIQUE_WORK_NAME = "bpm_detection"
        const val KEY_PROGRESS = "processed"
        /**
         * Observers read progress with these two keys; both values are Int counts of songs.
         */
        const val KEY_TOTAL = "total"

        private const val PREFS_NAME = "bpm_detection_worker"
        /**
         * Holds the id of the last song whose handling finished; reading it with a default of -1
         * means no checkpoint.
         */
        private const val KEY_LAST_PROCESSED_SONG_ID = "last_processed_song_id"

        /**
         * The request carries no input data, so a worker built from it reads FORCE_RESCAN as
         * false.
         */
        fun createWorkRequest(): OneTimeWorkRequest = OneTimeWorkRequestBuilder<BpmDetectionWorker>().build()

        /**
         * Clears the resume checkpoint used by the worker.
         */
        fun clearResumeState(context: Context) {
            // With the key gone, the next doWork reads -1 and fetches the whole pending list
            // instead of resuming.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_LAST_PROCESSED_SONG_ID)
                .apply()
        }
    }

    override suspend fun doWork(): Result {
        return try {
            // BPM detection can run for a long time; promote to foreground service so it isn't killed
            setForeground(createForegroundInfo())

            val forceRescan = inputData.getBoolean("FORCE_RESCAN", false)

            // Retries of the same request have runAttemptCount above zero, so they skip the reset
            // and keep values found before a stop or transient error.
            if (forceRescan && runAttemptCount == 0) {
                Log.d(TAG, "Force rescan enabled: resetting non-TAG BPM values")
                songRepository.resetNonTagBpmValues()
            }

            val prefs = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val lastProcessedSongId = prefs.getLong(KEY_LAST_PROCESSED_SONG_ID, -1L)

            // Resume after the last checkpoint if one exists, otherwise process all pending songs.
            val songsToProcess = if (lastProcessedSongId > 0L) {
                // Any positive stored id selects the resume query, e.g. a stored 57 asks the
                // repository for pending songs after id 57.
                songRepository.getSongsPendingBpmDetectionAfter(lastProcessedSongId)
            } else {
                songRepository.getSongsPendingBpmDetection()
            }
            val total = songsToProcess.size

            // An empty list still reports 0 of 0 and drops any stale checkpoint before succeeding.
            if (total == 0) {
                setProgress(workDataOf(KEY_PROGRESS to 0, KEY_TOTAL to 0))
                prefs.edit().remove(KEY_LAST_PROCESSED_SONG_ID).apply()
                return Result.success()
            }

            var processed = 0
            setProgress(workDataOf(KEY_PROGRESS to processed, KEY_TOTAL to total))

            for (song in songsToProcess) {
                // Returning retry leaves the checkpoint at the last finished song, so the next
                // attempt resumes right after it.
                if (isStopped) {
                    Log.w(TAG, "Worker stopped; retrying to resume later")
                    return Result.retry()
                }

                try {
                    // Decode the first minute of audio to PCM and process through
                    // the multi-tier BPM detection pipeline.
                    val pcmData = audioDecoder.decodeFirstMinute(song.contentUri)
                    // A null decode writes nothing to the repository, so the song's stored BPM is
                    // left as it was, yet it is checkpointed like a finished song.
                    if (pcmData == null) {
                        Log.w(TAG, "Skipping unreadable or corrupt audio: songId=${song.id}")
                        processed++
                        prefs.edit().putLong(KEY_LAST_PROCESSED_SONG_ID, song.id).apply()
                        // Progress is throttled to every tenth song and the last one, e.g. with 23
                        // songs updates go out at 10, 20 and 23.
                        if (processed % 10 == 0 || processed == total) {
                            setProgress(workDataOf(KEY_PROGRESS to processed, KEY_TOTAL to total))
                        }
                        continue
                    }

                    // --- Tier 1: TarsosDSP offline signal processing ---
                    val tarsosResult = tarsosProcessor.detectBpm(pcmData)
                    // Below 0.6, or with no result, the same PCM falls through to Tier 2 rather
                    // than being decoded again.
                    if (tarsosResult != null && tarsosResult.confidence >= 0.6f) {
                        songRepository.updateBpmWithConfidence(
                            songId = song.id,
                            bpm = tarsosResult.bpm,
                            source = BpmSource.DETECTED,
                            confidence = tarsosResult.confidence
                        )
                        processed++
                        prefs.edit().putLong(KEY_LAST_PROCESSED_SONG_ID, song.id).apply()
                        if (processed % 10 == 0 || processed == total) {
                            setProgress(workDataOf(KEY_PROGRESS to processed, KEY_TOTAL to total))
                        }
                        continue
                    }

                    // Stopping between tiers does not checkpoint this song, so a resumed attempt
                    // analyses it from Tier 1 again.
                    if (isStopped) {
                        Log.w(TAG, "Worker stopped before Tier 2; retrying to resume later")
                        return Result.retry()
                    }

                    // --- Tier 2: SimpleTempoEstimator autocorrelation ---
                    val simpleResult = simpleTempoEstimator.estimateBpm(pcmData)
                    // Tier 2 accepts a lower bar of 0.3, and its results are tagged ESTIMATED
                    // rather than DETECTED.
                    if (simpleResult != null && simpleResult.confidence >= 0.3f) {
                        songRepository.updateBpmWithConfidence(
                            songId = song.id,
                            bpm = simpleResult.bpm,
                            source = BpmSource.ESTIMATED,
                            confidence = simpleResult.confidence
                        )
                        processed++
                        prefs.edit().putLong(KEY_LAST_PROCESSED_SONG_ID, song.id).apply()
                        if (processed % 10 == 0 || processed == total) {
                            setProgress(workDataOf(KEY_PROGRESS to processed, KEY_TOTAL to total))
                        }
                        continue
                    }

                    if (isStopped) {
                        Log.w(TAG, "Worker stopped before Tier 3; retrying to resume later")
                        return Result.retry()
                    }

                    // --- Tier 3: Online lookup ---
                    val onlineResult = onlineBpmLookup.lookupBpm(
                        artist = song.artist,
                        title = song.title
                    )
                    // Any non-null online result is stored with its own confidence and no
                    // threshold; otherwise the song gets a null BPM, NONE and 0 confidence.
                    if (onlineResult != null) {
                        songRepository.updateBpmWithConfidence(
                            songId = song.id,
                            bpm = onlineResult.bpm,
                            source = BpmSource.ONLINE,
                            confidence = onlineResult.confidence
                        )
                    } else {
                        // All tiers failed — mark as NONE
                        songRepository.updateBpmWithConfidence(
                            songId = song.id,
                            bpm = null,
                            source = BpmSource.NONE,
                            confidence = 0.0f
                        )
                    }

                    // This bookkeeping covers both Tier 3 outcomes, so every song that reaches the
                    // online lookup is checkpointed.
                    processed++
                    prefs.edit().putLong(KEY_LAST_PROCESSED_SONG_ID, song.id).apply()
                    if (processed % 10 == 0 || processed == total) {
                        setProgress(workDataOf(KEY_PROGRESS to processed, KEY_TOTAL to total))
                    }
                } catch (error: Exception) {
                    // A stopped run is no song failure: it leaves the checkpoint, so the song is
                    // analysed again.
                    if (error is CancellationException) throw error
                    // Any other failure is logged, counted and checkpointed, so a resumed attempt
                    // moves past the song instead of failing on it again.
                    Log.e(TAG, "Failed BPM detection for songId=${song.id}", error)
                    // Skip this song but continue with others
                    processed++
                    prefs.edit().putLong(KEY_LAST_PROCESSED_SONG_ID, song.id).apply()
                    if (processed % 10 == 0 || processed == total) {
                        setProgress(workDataOf(KEY_PROGRESS to processed, KEY_TOTAL to total))
                    }
                }
            }

            // Clear checkpoint on success so the next run starts from the first
            // incomplete song rather than skipping ones after the last saved ID.
            prefs.edit().remove(KEY_LAST_PROCESSED_SONG_ID).apply()
            // The loop only ends here once every song is counted, so processed equals total at
            // this point.
            Result.success()
        } catch (error: Exception) {
            // Failures outside the per-song handling, such as from setForeground, the reset or the
            // list queries, leave the checkpoint untouched and ask WorkManager to rerun the job.
            Log.e(TAG, "BPM detection failed due to transient error", error)
            Result.retry()
        }
    }

    /**
     * Creating a channel whose id already exists does not add a second channel, so building this
     * on every attempt is harmless.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            applicationContext.getString(R.string.bpm_detection_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = applicationContext.getString(R.string.bpm_detection_channel_description)
        }
        notificationManager.createNotificationChannel(channel)

        // The notification is ongoing and silent on a low-importance channel, and its text stays
        // at the preparing string, because progress goes out through setProgress.
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(applicationContext.getString(R.string.bpm_detection_notification_title))
            .setContentText(applicationContext.getString(R.string.bpm_analysis_preparing))
            .setOngoing(true)
            .setSilent(true)
            .build()

        // Every attempt reuses NOTIFICATION_ID, so its foreground notification replaces the
        // earlier one, and DATA_SYNC is the foreground service type handed to WorkManager.
        return ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }
}
