package com.zenrenix;

/**
 * Generated entry point
 */
public interface MusikkApp_GeneratedInjector {
  /**
   * SingletonC implements this, so calling it fills MusikkApp's fields.
   */
  void injectMusikkApp(MusikkApp musikkApp);
}
