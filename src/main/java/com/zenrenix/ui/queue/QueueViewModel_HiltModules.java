/*
 * Registers QueueViewModel in Hilt's view model maps: KeyModule adds its lazy class key to the key
 * set, and BindsModule maps that key to the instance typed as ViewModel.
 */
package com.zenrenix.ui.queue;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class QueueViewModel_HiltModules {
  private QueueViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(QueueViewModel.class)
    public static boolean provide() {
      // The entry's key carries the meaning; true only fills the value.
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
    @LazyClassKey(QueueViewModel.class)
    public abstract ViewModel binds(QueueViewModel vm);
  }
}
