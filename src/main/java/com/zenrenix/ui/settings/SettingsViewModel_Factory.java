/*
 * Builds SettingsViewModel instances for injection from providers of BpmSettingsStore,
 * PlaybackSettingsStore and DetectBpmUseCase. The constructor only stores the providers, and each
 * get() pulls one value from each, in parameter order, and hands them to newInstance. create and
 * newInstance offer the same path to callers that already hold providers or plain values.
 */
package com.zenrenix.ui.settings;

import com.zenrenix.data.bpm.BpmSettingsStore;
import com.zenrenix.data.playback.PlaybackSettingsStore;
import com.zenrenix.domain.usecase.DetectBpmUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<BpmSettingsStore> bpmSettingsStoreProvider;

  private final Provider<PlaybackSettingsStore> playbackSettingsStoreProvider;

  private final Provider<DetectBpmUseCase> detectBpmUseCaseProvider;

  public SettingsViewModel_Factory(Provider<BpmSettingsStore> bpmSettingsStoreProvider,
      Provider<PlaybackSettingsStore> playbackSettingsStoreProvider,
      Provider<DetectBpmUseCase> detectBpmUseCaseProvider) {
    this.bpmSettingsStoreProvider = bpmSettingsStoreProvider;
    this.playbackSettingsStoreProvider = playbackSettingsStoreProvider;
    this.detectBpmUseCaseProvider = detectBpmUseCaseProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each call makes a new view model; whether the stores and use case are shared across
    // instances depends on how their providers are scoped.
    return newInstance(bpmSettingsStoreProvider.get(), playbackSettingsStoreProvider.get(), detectBpmUseCaseProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<BpmSettingsStore> bpmSettingsStoreProvider,
      Provider<PlaybackSettingsStore> playbackSettingsStoreProvider,
      Provider<DetectBpmUseCase> detectBpmUseCaseProvider) {
    return new SettingsViewModel_Factory(bpmSettingsStoreProvider, playbackSettingsStoreProvider, detectBpmUseCaseProvider);
  }

  public static SettingsViewModel newInstance(BpmSettingsStore bpmSettingsStore,
      PlaybackSettingsStore playbackSettingsStore, DetectBpmUseCase detectBpmUseCase) {
    // The three parameter types all differ, so a wrong argument order fails to compile instead of
    // mixing values.
    return new SettingsViewModel(bpmSettingsStore, playbackSettingsStore, detectBpmUseCase);
  }
}
