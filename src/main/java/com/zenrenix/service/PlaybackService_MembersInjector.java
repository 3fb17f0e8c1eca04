/*
 * Fills the songDao and playbackSettingsStore fields of an existing PlaybackService rather than
 * constructing one. injectMembers asks each provider for a value and stores it through the
 * matching static inject method. The fields are assigned directly, so they must be non-private and
 * reachable from this package.
 */
package com.zenrenix.service;

import com.zenrenix.data.local.dao.SongDao;
import com.zenrenix.data.playback.PlaybackSettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaybackService_MembersInjector implements MembersInjector<PlaybackService> {
  private final Provider<SongDao> songDaoProvider;

  private final Provider<PlaybackSettingsStore> playbackSettingsStoreProvider;

  public PlaybackService_MembersInjector(Provider<SongDao> songDaoProvider,
      Provider<PlaybackSettingsStore> playbackSettingsStoreProvider) {
    this.songDaoProvider = songDaoProvider;
    this.playbackSettingsStoreProvider = playbackSettingsStoreProvider;
  }

  public static MembersInjector<PlaybackService> create(Provider<SongDao> songDaoProvider,
      Provider<PlaybackSettingsStore> playbackSettingsStoreProvider) {
    return new PlaybackService_MembersInjector(songDaoProvider, playbackSettingsStoreProvider);
  }

  @Override
  public void injectMembers(PlaybackService instance) {
    // Fresh values come from the providers on each call. Re-injecting may swap the fields for
    // other objects when the bindings are unscoped.
    injectSongDao(instance, songDaoProvider.get());
    injectPlaybackSettingsStore(instance, playbackSettingsStoreProvider.get());
  }

  public static void injectSongDao(PlaybackService instance, SongDao songDao) {
    // Overwrites any value already in songDao without checks. A null argument would be stored as
    // is.
    instance.songDao = songDao;
  }

  public static void injectPlaybackSettingsStore(PlaybackService instance,
      PlaybackSettingsStore playbackSettingsStore) {
    instance.playbackSettingsStore = playbackSettingsStore;
  }
}
