/*
 * Turns WorkManager status lists into BpmAnalysisProgress, reading counts from the worker's
 * progress data while work is queued or running, and otherwise emitting the default value.
 */
package com.zenrenix.ui.screen

import androidx.work.WorkInfo
import com.zenrenix.data.bpm.BpmDetectionWorker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter for BPM analysis progress.
 */
class BpmProgressFlow(
    private val source: Flow<List<WorkInfo>>
) : Flow<BpmAnalysisProgress> {
    override suspend fun collect(collector: FlowCollector<BpmAnalysisProgress>) {
        source.collect { workInfos ->
            val workInfo = workInfos.firstOrNull()
            // Only the first WorkInfo counts; an empty list, or work in any other state, falls to
            // the default branch.
            val progress = if (workInfo != null && (workInfo.state == WorkInfo.State.RUNNING || workInfo.state == WorkInfo.State.ENQUEUED)) {
                // Absent keys read as 0, so queued work that has not reported yet shows 0 of 0.
                val processed = workInfo.progress.getInt(BpmDetectionWorker.KEY_PROGRESS, 0)
                val total = workInfo.progress.getInt(BpmDetectionWorker.KEY_TOTAL, 0)
                BpmAnalysisProgress(isRunning = true, processed = processed, total = total)
            } else {
                BpmAnalysisProgress()
            }
            collector.emit(progress)
        }
    }
}
