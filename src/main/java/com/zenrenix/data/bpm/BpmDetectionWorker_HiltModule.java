/*
 * Adds the BpmDetectionWorker assisted factory to Hilt's map of worker factories.
 */
package com.zenrenix.data.bpm;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface BpmDetectionWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.zenrenix.data.bpm.BpmDetectionWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      BpmDetectionWorker_AssistedFactory factory);
}
