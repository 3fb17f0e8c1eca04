/*
 * Builds AddSongsToPlaylistUseCase objects for Dagger from a PlaylistRepository provider. create
 * wraps the provider in a new factory. Each get asks that provider for a repository and passes it
 * to newInstance, which calls the constructor.
 */
package com.zenrenix.domain.usecase;

import com.zenrenix.domain.repository.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddSongsToPlaylistUseCase_Factory implements Factory<AddSongsToPlaylistUseCase> {
  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  public AddSongsToPlaylistUseCase_Factory(
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    this.playlistRepositoryProvider = playlistRepositoryProvider;
  }

  @Override
  public AddSongsToPlaylistUseCase get() {
    // The provider is asked again on every call. How the repository is scoped decides whether use
    // cases share one instance.
    return newInstance(playlistRepositoryProvider.get());
  }

  public static AddSongsToPlaylistUseCase_Factory create(
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    return new AddSongsToPlaylistUseCase_Factory(playlistRepositoryProvider);
  }

  public static AddSongsToPlaylistUseCase newInstance(PlaylistRepository playlistRepository) {
    return new AddSongsToPlaylistUseCase(playlistRepository);
  }
}
