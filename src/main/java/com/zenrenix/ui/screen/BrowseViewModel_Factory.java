/*
 * Builds BrowseViewModel instances for injection from providers of SongRepositoryImpl and an
 * Android Context, pulling one value from each on every get() call.
 */
package com.zenrenix.ui.screen;

import android.content.Context;

import com.zenrenix.data.repository.SongRepositoryImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BrowseViewModel_Factory implements Factory<BrowseViewModel> {
  /**
   * Because this is typed as the concrete SongRepositoryImpl, the graph must provide that exact
   * class rather than an interface binding.
   */
  private final Provider<SongRepositoryImpl> songRepositoryProvider;

  private final Provider<Context> contextProvider;

  public BrowseViewModel_Factory(Provider<SongRepositoryImpl> songRepositoryProvider,
      Provider<Context> contextProvider) {
    this.songRepositoryProvider = songRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BrowseViewModel get() {
    // The repository provider is queried before the context provider, following Java's
    // left-to-right argument evaluation.
    return newInstance(songRepositoryProvider.get(), contextProvider.get());
  }

  public static BrowseViewModel_Factory create(Provider<SongRepositoryImpl> songRepositoryProvider,
      Provider<Context> contextProvider) {
    return new BrowseViewModel_Factory(songRepositoryProvider, contextProvider);
  }

  public static BrowseViewModel newInstance(SongRepositoryImpl songRepository, Context context) {
    return new BrowseViewModel(songRepository, context);
  }
}
