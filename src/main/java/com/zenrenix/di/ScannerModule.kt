/*
 * Supplies FileAccessStrategy as one application-wide DirectFileAccessStrategy instance, so
 * injected code depends only on the interface.
 */
package com.zenrenix.di

import com.zenrenix.data.scanner.DirectFileAccessStrategy
import com.zenrenix.data.scanner.FileAccessStrategy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ScannerModule {

    /**
     * Binder DirectFileAccessStrategy.
     */
    @Provides
    @Singleton
    fun provideFileAccessStrategy(): FileAccessStrategy = DirectFileAccessStrategy()
}
