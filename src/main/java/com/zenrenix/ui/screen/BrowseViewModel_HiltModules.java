/*
 * Registers BrowseViewModel in Hilt's view model maps: KeyModule adds its lazy class key to the
 * key set, and BindsModule maps that key to the instance typed as ViewModel.
 */
package com.zenrenix.ui.screen;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BrowseViewModel_HiltModules {
  private BrowseViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(BrowseViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body; the entry is served by whatever binding supplies BrowseViewModel.
     */
    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(BrowseViewModel.class)
    public abstract ViewModel binds(BrowseViewModel vm);
  }
}
