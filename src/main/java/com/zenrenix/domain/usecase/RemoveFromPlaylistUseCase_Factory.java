/*
 * Builds RemoveFromPlaylistUseCase objects for Dagger from a PlaylistRepository provider. create
 * wraps the provider in a new factory. Each get asks that provider for a repository and passes it
 * to newInstance, which calls the constructor.
 */
package com.zenrenix.domain.usecase;

import com.zenrenix.domain.repository.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoveFromPlaylistUseCase_Factory implements Factory<RemoveFromPlaylistUseCase> {
  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  public RemoveFromPlaylistUseCase_Factory(
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    this.playlistRepositoryProvider = playlistRepositoryProvider;
  }

  @Override
  public RemoveFromPlaylistUseCase get() {
    // The provider is asked again on every call. How the repository is scoped decides whether use
    // cases share one instance.
    return newInstance(playlistRepositoryProvider.get());
  }

  public static RemoveFromPlaylistUseCase_Factory create(
      Provider<PlaylistRepository> playlistRepositoryProvider) {
    return new RemoveFromPlaylistUseCase_Factory(playlistRepositoryProvider);
  }

  public static RemoveFromPlaylistUseCase newInstance(PlaylistRepository playlistRepository) {
    return new RemoveFromPlaylistUseCase(playlistRepository);
  }
}
