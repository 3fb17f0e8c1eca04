package com.zenrenix;

/**
 * Generated entry point
 */
public interface MainActivity_GeneratedInjector {
  /**
   * ActivityC implements this, so calling it fills MainActivity's injected fields.
   */
  void injectMainActivity(MainActivity mainActivity);
}
