/*
 * Builds BoatModeConfigViewModel objects from a BoatZoneRepository provider and a
 * PlaylistRepository provider. create stores both. Each get resolves them in that order and
 * forwards them to newInstance, which calls the constructor. Unlike BoatModeViewModel's factory,
 * it needs no Application or LocationManager.
 */
package com.zenrenix.ui.boatmode.config;

import com.zenrenix.domain.repository.BoatZoneRepository;
import com.zenrenix.domain.repository.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BoatModeConfigViewModel_Factory implements Factory<BoatModeConfigViewModel> {
  private final Provider<BoatZoneRepository> boatZoneRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  public BoatModeConfigViewModel_Factory(
      Provider<BoatZoneRepository> boatZoneRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    this.boatZoneRepositoryProvider = boatZoneRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
  }

  @Override
  public BoatModeConfigViewModel get() {
    // Builds a new view model per call. Whether view models share the repositories depends on how
    // their providers are scoped.
    return newInstance(boatZoneRepositoryProvider.get(), playlistRepositoryProvider.get());
  }

  public static BoatModeConfigViewModel_Factory create(
      Provider<BoatZoneRepository> boatZoneRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    return new BoatModeConfigViewModel_Factory(boatZoneRepositoryProvider, playlistRepositoryProvider);
  }

  public static BoatModeConfigViewModel newInstance(BoatZoneRepository boatZoneRepository,
      PlaylistRepository playlistRepository) {
    // The argument order must match the constructor's parameter order.
    return new BoatModeConfigViewModel(boatZoneRepository, playlistRepository);
  }
}
