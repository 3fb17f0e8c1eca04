/*
 * Supplies OnlineBpmLookup objects to Dagger, wiring each one to a BpmSettingsStore taken from the
 * injected provider.
 */
package com.zenrenix.data.bpm;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnlineBpmLookup_Factory implements Factory<OnlineBpmLookup> {
  private final Provider<BpmSettingsStore> bpmSettingsStoreProvider;

  public OnlineBpmLookup_Factory(Provider<BpmSettingsStore> bpmSettingsStoreProvider) {
    this.bpmSettingsStoreProvider = bpmSettingsStoreProvider;
  }

  @Override
  public OnlineBpmLookup get() {
    // The settings store is requested from its provider on each call, and each call yields a
    // distinct OnlineBpmLookup.
    return newInstance(bpmSettingsStoreProvider.get());
  }

  public static OnlineBpmLookup_Factory create(
      Provider<BpmSettingsStore> bpmSettingsStoreProvider) {
    return new OnlineBpmLookup_Factory(bpmSettingsStoreProvider);
  }

  public static OnlineBpmLookup newInstance(BpmSettingsStore bpmSettingsStore) {
    return new OnlineBpmLookup(bpmSettingsStore);
  }
}
