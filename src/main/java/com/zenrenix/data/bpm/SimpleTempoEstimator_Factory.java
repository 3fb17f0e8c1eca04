/*
 * Supplies SimpleTempoEstimator objects, which need no dependencies, so one shared factory
 * instance serves every caller.
 */
package com.zenrenix.data.bpm;

import dagger.internal.Factory;

public final class SimpleTempoEstimator_Factory implements Factory<SimpleTempoEstimator> {
  @Override
  public SimpleTempoEstimator get() {
    return newInstance();
  }

  public static SimpleTempoEstimator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SimpleTempoEstimator newInstance() {
    return new SimpleTempoEstimator();
  }

  private static final class InstanceHolder {
    /**
     * Created when create first touches InstanceHolder; JVM class initialization makes this happen
     * exactly once.
     */
    private static final SimpleTempoEstimator_Factory INSTANCE = new SimpleTempoEstimator_Factory();
  }
}
