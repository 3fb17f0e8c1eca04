/*
 * Builds DetectBpmUseCase objects for Dagger. Each get pulls a Context from the stored provider
 * and hands it to newInstance, which calls the constructor.
 */
package com.zenrenix.domain.usecase;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DetectBpmUseCase_Factory implements Factory<DetectBpmUseCase> {
  private final Provider<Context> contextProvider;

  public DetectBpmUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DetectBpmUseCase get() {
    // Builds a new use case on each call. The factory caches nothing itself.
    return newInstance(contextProvider.get());
  }

  public static DetectBpmUseCase_Factory create(Provider<Context> contextProvider) {
    return new DetectBpmUseCase_Factory(contextProvider);
  }

  public static DetectBpmUseCase newInstance(Context context) {
    return new DetectBpmUseCase(context);
  }
}
