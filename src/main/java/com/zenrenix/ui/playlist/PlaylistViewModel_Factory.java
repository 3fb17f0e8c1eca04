/*
 * Builds PlaylistViewModel instances for injection from four providers: PlaylistRepository,
 * CreatePlaylistUseCase, AddSongsToPlaylistUseCase and RemoveFromPlaylistUseCase. The constructor
 * only stores the providers, and get() pulls one value from each and passes them to newInstance.
 * The static create and newInstance methods offer the same path to callers that already hold
 * providers or plain values.
 */
package com.zenrenix.ui.playlist;

import com.zenrenix.domain.repository.PlaylistRepository;
import com.zenrenix.domain.usecase.AddSongsToPlaylistUseCase;
import com.zenrenix.domain.usecase.CreatePlaylistUseCase;
import com.zenrenix.domain.usecase.RemoveFromPlaylistUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaylistViewModel_Factory implements Factory<PlaylistViewModel> {
  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<CreatePlaylistUseCase> createPlaylistUseCaseProvider;

  private final Provider<AddSongsToPlaylistUseCase> addSongsToPlaylistUseCaseProvider;

  private final Provider<RemoveFromPlaylistUseCase> removeFromPlaylistUseCaseProvider;

  public PlaylistViewModel_Factory(Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<CreatePlaylistUseCase> createPlaylistUseCaseProvider,
      Provider<AddSongsToPlaylistUseCase> addSongsToPlaylistUseCaseProvider,
      Provider<RemoveFromPlaylistUseCase> removeFromPlaylistUseCaseProvider) {
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.createPlaylistUseCaseProvider = createPlaylistUseCaseProvider;
    this.addSongsToPlaylistUseCaseProvider = addSongsToPlaylistUseCaseProvider;
    this.removeFromPlaylistUseCaseProvider = removeFromPlaylistUseCaseProvider;
  }

  @Override
  public PlaylistViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in
    // constructor-parameter order. Each call yields a new view model, and whether its dependencies
    // are shared with other instances depends on how each provider is scoped.
    return newInstance(playlistRepositoryProvider.get(), createPlaylistUseCaseProvider.get(), addSongsToPlaylistUseCaseProvider.get(), removeFromPlaylistUseCaseProvider.get());
  }

  public static PlaylistViewModel_Factory create(
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<CreatePlaylistUseCase> createPlaylistUseCaseProvider,
      Provider<AddSongsToPlaylistUseCase> addSongsToPlaylistUseCaseProvider,
      Provider<RemoveFromPlaylistUseCase> removeFromPlaylistUseCaseProvider) {
    return new PlaylistViewModel_Factory(playlistRepositoryProvider, createPlaylistUseCaseProvider, addSongsToPlaylistUseCaseProvider, removeFromPlaylistUseCaseProvider);
  }

  public static PlaylistViewModel newInstance(PlaylistRepository playlistRepository,
      CreatePlaylistUseCase createPlaylistUseCase,
      AddSongsToPlaylistUseCase addSongsToPlaylistUseCase,
      RemoveFromPlaylistUseCase removeFromPlaylistUseCase) {
    // The argument order must match PlaylistViewModel's constructor; all four parameter types
    // differ, so a swapped argument fails to compile instead of silently mixing values.
    return new PlaylistViewModel(playlistRepository, createPlaylistUseCase, addSongsToPlaylistUseCase, removeFromPlaylistUseCase);
  }
}
