/*
 * Builds AudioDecoder objects for Dagger by taking a Context from the injected provider and
 * passing it to the constructor.
 */
package com.zenrenix.data.bpm;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioDecoder_Factory implements Factory<AudioDecoder> {
  private final Provider<Context> contextProvider;

  public AudioDecoder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AudioDecoder get() {
    // The provider is read on every call, and each call constructs a new AudioDecoder.
    return newInstance(contextProvider.get());
  }

  public static AudioDecoder_Factory create(Provider<Context> contextProvider) {
    return new AudioDecoder_Factory(contextProvider);
  }

  public static AudioDecoder newInstance(Context context) {
    return new AudioDecoder(context);
  }
}
