/*
 * Builds BoatModeViewModel objects from four providers: the Application, a LocationManager, a
 * BoatZoneRepository and a PlaylistRepository. create stores the providers. get resolves all four
 * in that order and passes them to newInstance, which calls the view model constructor with the
 * same argument order. A change to that constructor's parameters must be mirrored in the fields,
 * constructor, create, get and newInstance here.
 */
package com.zenrenix.ui.boatmode;

import android.app.Application;

import com.zenrenix.domain.location.LocationManager;
import com.zenrenix.domain.repository.BoatZoneRepository;
import com.zenrenix.domain.repository.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BoatModeViewModel_Factory implements Factory<BoatModeViewModel> {
  /**
   * Kept as providers, so no dependency is resolved until get is called.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<BoatZoneRepository> boatZoneRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  public BoatModeViewModel_Factory(Provider<Application> applicationProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<BoatZoneRepository> boatZoneRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.boatZoneRepositoryProvider = boatZoneRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
  }

  @Override
  public BoatModeViewModel get() {
    // Java evaluates the arguments left to right, so the providers are resolved in that order.
    // Every call yields a new view model, even when the dependencies themselves are shared.
    return newInstance(applicationProvider.get(), locationManagerProvider.get(), boatZoneRepositoryProvider.get(), playlistRepositoryProvider.get());
  }

  public static BoatModeViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<BoatZoneRepository> boatZoneRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    return new BoatModeViewModel_Factory(applicationProvider, locationManagerProvider, boatZoneRepositoryProvider, playlistRepositoryProvider);
  }

  public static BoatModeViewModel newInstance(Application application,
      LocationManager locationManager, BoatZoneRepository boatZoneRepository,
      PlaylistRepository playlistRepository) {
    return new BoatModeViewModel(application, locationManager, boatZoneRepository, playlistRepository);
  }
}
