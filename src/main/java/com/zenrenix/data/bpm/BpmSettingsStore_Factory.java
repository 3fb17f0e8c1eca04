/*
 * Supplies BpmSettingsStore objects to Dagger, building each from the Context returned by the
 * injected provider.
 */
package com.zenrenix.data.bpm;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BpmSettingsStore_Factory implements Factory<BpmSettingsStore> {
  private final Provider<Context> contextProvider;

  public BpmSettingsStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BpmSettingsStore get() {
    // Nothing is cached here: every call reads the provider and constructs a new store, so two
    // calls return two distinct stores.
    return newInstance(contextProvider.get());
  }

  public static BpmSettingsStore_Factory create(Provider<Context> contextProvider) {
    return new BpmSettingsStore_Factory(contextProvider);
  }

  public static BpmSettingsStore newInstance(Context context) {
    return new BpmSettingsStore(context);
  }
}
