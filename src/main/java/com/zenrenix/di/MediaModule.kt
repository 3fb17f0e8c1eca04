/*
 * Connects to the app's playback service through a Media3 session token and hands the connection
 * out as a coroutine Deferred instead of a Guava future. The token names PlaybackService, and the
 * browser is built asynchronously against it. The controller binding reuses the same Deferred,
 * since a MediaBrowser is a MediaController. None of these providers is scoped, so each injection
 * builds a fresh token and browser.
 */
package com.zenrenix.di

import android.content.ComponentName
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.zenrenix.service.PlaybackService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.Executor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

@Module
@InstallIn(SingletonComponent::class)
object MediaModule {

    @Provides
    fun provideSessionToken(@ApplicationContext context: Context): SessionToken =
        SessionToken(context, ComponentName(context, PlaybackService::class.java))

    @Provides
    fun provideMediaBrowserDeferred(
        @ApplicationContext context: Context,
        sessionToken: SessionToken
    ): Deferred<MediaBrowser> {
        val future = MediaBrowser.Builder(context, sessionToken).buildAsync()
        // The listener runs on the main executor, so the Deferred is completed on the main thread.
        return future.asDeferred(ContextCompat.getMainExecutor(context))
    }

    @Provides
    fun provideMediaControllerDeferred(
        browserDeferred: @JvmSuppressWildcards Deferred<MediaBrowser>
    ): Deferred<MediaController> = browserDeferred

    // Bridges the future to a Deferred; cancelling the Deferred cancels the future
    private fun <T> ListenableFuture<T>.asDeferred(executor: Executor): Deferred<T> {
        val deferred = CompletableDeferred<T>()
        addListener({
            try {
                // get() does not block here because the listener fires only after the future is
                // done, and a failed or cancelled future throws into the catch.
                deferred.complete(get())
            } catch (t: Throwable) {
                deferred.completeExceptionally(t)
            }
        }, executor)
        deferred.invokeOnCompletion {
            if (deferred.isCancelled) cancel(true)
        }
        return deferred
    }
}
