/*
 * Declares the Hilt assisted factory that WorkManager uses to create BpmDetectionWorker instances.
 */
package com.zenrenix.data.bpm;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface BpmDetectionWorker_AssistedFactory extends WorkerAssistedFactory<BpmDetectionWorker> {
}
