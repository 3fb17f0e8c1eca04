/*
 * Builds PlayerViewModel instances for injection by holding a provider of a deferred
 * MediaController and taking one value from it on each get() call.
 */
package com.zenrenix.ui.player;

import androidx.media3.session.MediaController;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.Deferred;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  private final Provider<Deferred<MediaController>> controllerDeferredProvider;

  public PlayerViewModel_Factory(Provider<Deferred<MediaController>> controllerDeferredProvider) {
    this.controllerDeferredProvider = controllerDeferredProvider;
  }

  @Override
  public PlayerViewModel get() {
    // Each call creates a new view model and passes the Deferred through without awaiting it, so
    // this method does not wait for the controller to be ready.
    return newInstance(controllerDeferredProvider.get());
  }

  public static PlayerViewModel_Factory create(
      Provider<Deferred<MediaController>> controllerDeferredProvider) {
    return new PlayerViewModel_Factory(controllerDeferredProvider);
  }

  public static PlayerViewModel newInstance(Deferred<MediaController> controllerDeferred) {
    return new PlayerViewModel(controllerDeferred);
  }
}
