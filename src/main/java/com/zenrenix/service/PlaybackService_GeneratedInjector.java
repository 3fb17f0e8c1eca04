/*
 * Declares the one method a component uses to inject a PlaybackService.
 */
package com.zenrenix.service;

public interface PlaybackService_GeneratedInjector {
  void injectPlaybackService(PlaybackService playbackService);
}
