/*
 * Fills MainActivity's songRepository field. injectMembers takes one SongRepositoryImpl from the
 * provider stored at construction and passes it to the static injectSongRepository, which writes
 * the field directly, so the field cannot be private.
 */
package com.zenrenix;

import com.zenrenix.data.repository.SongRepositoryImpl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SongRepositoryImpl> songRepositoryProvider;

  public MainActivity_MembersInjector(Provider<SongRepositoryImpl> songRepositoryProvider) {
    this.songRepositoryProvider = songRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SongRepositoryImpl> songRepositoryProvider) {
    return new MainActivity_MembersInjector(songRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // get() is called again on every injection, so whether instances are shared depends on the
    // provider's scope.
    injectSongRepository(instance, songRepositoryProvider.get());
  }

  public static void injectSongRepository(MainActivity instance,
      SongRepositoryImpl songRepository) {
    instance.songRepository = songRepository;
  }
}
