/*
 * Creates BpmDetectionWorker objects by combining two values known only when WorkManager starts
 * the work, the application Context and WorkerParameters, with five dependencies drawn from Dagger
 * providers. The assisted factory implementation calls get for each worker. The static create and
 * newInstance build the factory and the worker directly.
 */
package com.zenrenix.data.bpm;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.zenrenix.domain.repository.SongRepository;

import javax.inject.Provider;

public final class BpmDetectionWorker_Factory {
  /**
   * Each provider field is held unresolved, so its value is fetched for each worker in get rather
   * than once at construction.
   */
  private final Provider<SongRepository> songRepositoryProvider;

  private final Provider<AudioDecoder> audioDecoderProvider;

  private final Provider<TarsosProcessor> tarsosProcessorProvider;

  private final Provider<SimpleTempoEstimator> simpleTempoEstimatorProvider;

  private final Provider<OnlineBpmLookup> onlineBpmLookupProvider;

  public BpmDetectionWorker_Factory(Provider<SongRepository> songRepositoryProvider,
      Provider<AudioDecoder> audioDecoderProvider,
      Provider<TarsosProcessor> tarsosProcessorProvider,
      Provider<SimpleTempoEstimator> simpleTempoEstimatorProvider,
      Provider<OnlineBpmLookup> onlineBpmLookupProvider) {
    this.songRepositoryProvider = songRepositoryProvider;
    this.audioDecoderProvider = audioDecoderProvider;
    this.tarsosProcessorProvider = tarsosProcessorProvider;
    this.simpleTempoEstimatorProvider = simpleTempoEstimatorProvider;
    this.onlineBpmLookupProvider = onlineBpmLookupProvider;
  }

  public BpmDetectionWorker get(Context appContext, WorkerParameters workerParams) {
    // Every provider is queried on each call, so whether workers share a repository, decoder or
    // estimator depends on the bindings behind those providers, not on this factory.
    return newInstance(appContext, workerParams, songRepositoryProvider.get(), audioDecoderProvider.get(), tarsosProcessorProvider.get(), simpleTempoEstimatorProvider.get(), onlineBpmLookupProvider.get());
  }

  public static BpmDetectionWorker_Factory create(
      Provider<SongRepository> songRepositoryProvider, Provider<AudioDecoder> audioDecoderProvider,
      Provider<TarsosProcessor> tarsosProcessorProvider,
      Provider<SimpleTempoEstimator> simpleTempoEstimatorProvider,
      Provider<OnlineBpmLookup> onlineBpmLookupProvider) {
    return new BpmDetectionWorker_Factory(songRepositoryProvider, audioDecoderProvider, tarsosProcessorProvider, simpleTempoEstimatorProvider, onlineBpmLookupProvider);
  }

  public static BpmDetectionWorker newInstance(Context appContext, WorkerParameters workerParams,
      SongRepository songRepository, AudioDecoder audioDecoder, TarsosProcessor tarsosProcessor,
      SimpleTempoEstimator simpleTempoEstimator, OnlineBpmLookup onlineBpmLookup) {
    // Arguments are passed by position, so this order must match the BpmDetectionWorker
    // constructor whenever a dependency is added or reordered.
    return new BpmDetectionWorker(appContext, workerParams, songRepository, audioDecoder, tarsosProcessor, simpleTempoEstimator, onlineBpmLookup);
  }
}
