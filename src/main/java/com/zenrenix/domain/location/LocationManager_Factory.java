/*
 * Supplies LocationManager objects to Dagger. Both get and newInstance build a new LocationManager
 * with its no-argument constructor.
 */
package com.zenrenix.domain.location;

import dagger.internal.Factory;

public final class LocationManager_Factory implements Factory<LocationManager> {
  @Override
  public LocationManager get() {
    return newInstance();
  }

  public static LocationManager_Factory create() {
    // Every call returns the same factory object, held in InstanceHolder.
    return InstanceHolder.INSTANCE;
  }

  public static LocationManager newInstance() {
    return new LocationManager();
  }

  private static final class InstanceHolder {
    private static final LocationManager_Factory INSTANCE = new LocationManager_Factory();
  }
}
