package com.zenrenix.domain.usecase

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.zenrenix.data.bpm.BpmDetectionWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Schedules BPM detection in a background WorkManager worker.
 *
 * By default the worker's resume state is kept.
 *
 * With [resetResumeState] or [forceRescan] the resume state is cleared first;
 * [forceRescan] is also passed on to the worker.
 */
class DetectBpmUseCase @Inject constructor(
    @ApplicationContext private val context: Context
) {
    operator fun invoke(resetResumeState: Boolean = false, forceRescan: Boolean = false) {
        // The resume state is cleared before enqueueing so the new run cannot resume old progress;
        // a forced rescan always clears it.
        if (resetResumeState || forceRescan) {
            BpmDetectionWorker.clearResumeState(context)
        }
        val work = OneTimeWorkRequestBuilder<BpmDetectionWorker>()
            .setInputData(workDataOf("FORCE_RESCAN" to forceRescan))
            .build()

        // REPLACE cancels any pending or running "bpm_detection" work, so at most one detection
        // run exists at a time.
        WorkManager.getInstance(context).enqueueUniqueWork(
            BpmDetectionWorker.UNIQUE_WORK_NAME,
            ExistingWorkPolicy.REPLACE, // Restart with potentially new settings
            work
        )
    }
}
