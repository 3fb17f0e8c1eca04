/*
 * Supplies the constant true that marks BoatModeViewModel in the key set. get boxes the result of
 * KeyModule.provide, and create always returns one shared instance.
 */
package com.zenrenix.ui.boatmode;

import dagger.internal.Factory;

public final class BoatModeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BoatModeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class delays building the factory until create first runs.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BoatModeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BoatModeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BoatModeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
