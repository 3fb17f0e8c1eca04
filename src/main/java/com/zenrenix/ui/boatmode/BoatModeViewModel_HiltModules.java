/*
 * Registers BoatModeViewModel with Hilt's view model maps. KeyModule adds its class to the key
 * set, and BindsModule maps the same class key to the view model binding. The private constructors
 * block instantiation from outside these classes.
 */
package com.zenrenix.ui.boatmode;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BoatModeViewModel_HiltModules {
  private BoatModeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(BoatModeViewModel.class)
    public static boolean provide() {
      // The value is a constant. Only the presence of the class key in the map carries meaning.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(BoatModeViewModel.class)
    public abstract ViewModel binds(BoatModeViewModel vm);
  }
}
