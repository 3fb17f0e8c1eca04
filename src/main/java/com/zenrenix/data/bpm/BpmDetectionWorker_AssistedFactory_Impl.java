/*
 * Creates workers by passing the runtime Context and WorkerParameters to
 * BpmDetectionWorker_Factory, which supplies the remaining injected dependencies.
 */
package com.zenrenix.data.bpm;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class BpmDetectionWorker_AssistedFactory_Impl implements BpmDetectionWorker_AssistedFactory {
  private final BpmDetectionWorker_Factory delegateFactory;

  BpmDetectionWorker_AssistedFactory_Impl(BpmDetectionWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public BpmDetectionWorker create(Context appContext, WorkerParameters workerParams) {
    // Only appContext and workerParams come from the caller; the delegate resolves everything
    // else.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<BpmDetectionWorker_AssistedFactory> create(
      BpmDetectionWorker_Factory delegateFactory) {
    return InstanceFactory.create(new BpmDetectionWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Wraps the factory the same way as create above, but typed as Dagger's internal Provider; both
   * return a provider that yields one Impl instance.
   */
  public static dagger.internal.Provider<BpmDetectionWorker_AssistedFactory> createFactoryProvider(
      BpmDetectionWorker_Factory delegateFactory) {
    return InstanceFactory.create(new BpmDetectionWorker_AssistedFactory_Impl(delegateFactory));
  }
}
