/*
 * Stand-in for the part of Android that binds a bound service, which Robolectric leaves to the host: it creates
 * the app's PlaybackService as Android would and hands its own binder to the app's bindService() calls for it
 * (the MediaBrowser that MediaModule builds). Used by the tests and the start command.
 */
package com.zenrenix.stubs.host

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.zenrenix.service.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object ServiceHost {
    /** Creates PlaybackService and serves its binder to bindService() until the end of the Robolectric test. */
    @JvmStatic
    fun bindPlaybackService(): PlaybackService {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val component = ComponentName(app, PlaybackService::class.java)
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        for (action in listOf(MediaSessionService.SERVICE_INTERFACE, MediaLibraryService.SERVICE_INTERFACE)) {
            val intent = Intent(action).setComponent(component)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
        }
        return service
    }
}
