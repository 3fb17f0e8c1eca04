/*
 * Wraps KeyModule.provide as a Factory<Boolean>; create() hands out one shared instance held in a
 * nested holder, and get() boxes the delegated result.
 */
package com.zenrenix.ui.screen;

import dagger.internal.Factory;

public final class BrowseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BrowseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BrowseViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built on first access to InstanceHolder, which class initialization performs once, so every
     * create() call sees this same object.
     */
    private static final BrowseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BrowseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
