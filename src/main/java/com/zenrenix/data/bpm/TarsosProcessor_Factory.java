/*
 * Supplies TarsosProcessor objects through a single shared factory, since construction takes no
 * arguments.
 */
package com.zenrenix.data.bpm;

import dagger.internal.Factory;

public final class TarsosProcessor_Factory implements Factory<TarsosProcessor> {
  @Override
  public TarsosProcessor get() {
    return newInstance();
  }

  public static TarsosProcessor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TarsosProcessor newInstance() {
    // Each call builds a new processor, even though the factory itself is shared.
    return new TarsosProcessor();
  }

  private static final class InstanceHolder {
    private static final TarsosProcessor_Factory INSTANCE = new TarsosProcessor_Factory();
  }
}
