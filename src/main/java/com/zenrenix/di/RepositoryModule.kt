/*
 * Maps each domain repository interface to its data-layer implementation, so consumers inject the
 * interface while Dagger builds the Impl class through its injectable constructor.
 */
package com.zenrenix.di

import com.zenrenix.data.repository.BoatZoneRepositoryImpl
import com.zenrenix.data.repository.PlaylistRepositoryImpl
import com.zenrenix.data.repository.SongRepositoryImpl
import com.zenrenix.domain.repository.BoatZoneRepository
import com.zenrenix.domain.repository.PlaylistRepository
import com.zenrenix.domain.repository.SongRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    @Binds @Singleton
    abstract fun bindSongRepository(impl: SongRepositoryImpl): SongRepository

    @Binds @Singleton
    abstract fun bindPlaylistRepository(impl: PlaylistRepositoryImpl): PlaylistRepository

    @Binds @Singleton
    abstract fun bindBoatZoneRepository(impl: BoatZoneRepositoryImpl): BoatZoneRepository
}
