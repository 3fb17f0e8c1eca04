/*
 * Builds QueueViewModel instances for injection from a provider of a deferred MediaController,
 * taking one value from it on each get() call.
 */
package com.zenrenix.ui.queue;

import androidx.media3.session.MediaController;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.Deferred;

public final class QueueViewModel_Factory implements Factory<QueueViewModel> {
  private final Provider<Deferred<MediaController>> controllerDeferredProvider;

  public QueueViewModel_Factory(Provider<Deferred<MediaController>> controllerDeferredProvider) {
    this.controllerDeferredProvider = controllerDeferredProvider;
  }

  @Override
  public QueueViewModel get() {
    // Every call creates a new view model, and the Deferred is passed in without awaiting it, so
    // this method does not wait on the controller.
    return newInstance(controllerDeferredProvider.get());
  }

  public static QueueViewModel_Factory create(
      Provider<Deferred<MediaController>> controllerDeferredProvider) {
    return new QueueViewModel_Factory(controllerDeferredProvider);
  }

  public static QueueViewModel newInstance(Deferred<MediaController> controllerDeferred) {
    return new QueueViewModel(controllerDeferred);
  }
}
