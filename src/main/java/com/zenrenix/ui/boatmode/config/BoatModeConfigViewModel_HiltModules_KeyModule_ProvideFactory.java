/*
 * Supplies the constant true that marks BoatModeConfigViewModel in the key set. get boxes the
 * result of KeyModule.provide, and create always returns one shared instance.
 */
package com.zenrenix.ui.boatmode.config;

import dagger.internal.Factory;

public final class BoatModeConfigViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BoatModeConfigViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class delays building the factory until create first runs, and the JVM
    // initializes that class only once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BoatModeConfigViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BoatModeConfigViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BoatModeConfigViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
