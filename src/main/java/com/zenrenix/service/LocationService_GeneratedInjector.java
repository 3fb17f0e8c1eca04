/*
 * Declares the one method a component uses to inject a LocationService.
 */
package com.zenrenix.service;

public interface LocationService_GeneratedInjector {
  void injectLocationService(LocationService locationService);
}
