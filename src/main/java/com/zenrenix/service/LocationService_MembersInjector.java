/*
 * Fills the locationManager and boatZoneRepository fields of an existing LocationService rather
 * than building one. injectMembers fetches one value from each stored provider and writes it
 * through the matching static inject method. Callers can also use those methods alone to set a
 * single field. The fields are assigned directly, so they must be reachable from this package.
 */
package com.zenrenix.service;

import com.zenrenix.domain.location.LocationManager;
import com.zenrenix.domain.repository.BoatZoneRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationService_MembersInjector implements MembersInjector<LocationService> {
  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<BoatZoneRepository> boatZoneRepositoryProvider;

  public LocationService_MembersInjector(Provider<LocationManager> locationManagerProvider,
      Provider<BoatZoneRepository> boatZoneRepositoryProvider) {
    this.locationManagerProvider = locationManagerProvider;
    this.boatZoneRepositoryProvider = boatZoneRepositoryProvider;
  }

  public static MembersInjector<LocationService> create(
      Provider<LocationManager> locationManagerProvider,
      Provider<BoatZoneRepository> boatZoneRepositoryProvider) {
    return new LocationService_MembersInjector(locationManagerProvider, boatZoneRepositoryProvider);
  }

  @Override
  public void injectMembers(LocationService instance) {
    // Each call asks the providers again. Injecting the same instance twice may therefore replace
    // its fields with different objects, depending on how those bindings are scoped.
    injectLocationManager(instance, locationManagerProvider.get());
    injectBoatZoneRepository(instance, boatZoneRepositoryProvider.get());
  }

  public static void injectLocationManager(LocationService instance,
      LocationManager locationManager) {
    // Overwrites any earlier value without checks. A null argument is stored as is.
    instance.locationManager = locationManager;
  }

  public static void injectBoatZoneRepository(LocationService instance,
      BoatZoneRepository boatZoneRepository) {
    instance.boatZoneRepository = boatZoneRepository;
  }
}
