/*
 * Stand-in for the parts of Android that Robolectric leaves to the host, for the tests and the start command:
 * - Android starts the app in a new process; Robolectric runs every test in one JVM, where WorkManager and the
 *   media session of an earlier test's app live on. start() releases the old session and gives this app its own WorkManager
 *   (with the configuration MusikkApp provides), as a fresh process would.
 * - Android binds a bound service; Robolectric hands bindService() no binder. start() creates the app's
 *   PlaybackService and serves its binder to the app's bindService() calls for it (the MediaBrowser that
 *   MediaModule builds).
 */
package com.zenrenix.stubs.host

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.zenrenix.MusikkApp
import com.zenrenix.service.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object AppHost {
    private var playback: PlaybackService? = null

    /** Call before MainActivity launches; returns the running PlaybackService. */
    @JvmStatic
    fun start(): PlaybackService {
        val app = ApplicationProvider.getApplicationContext<MusikkApp>()
        if (WorkManagerImpl.getInstance()?.applicationContext !== app) {
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
        }
        // The earlier app's session leaves the JVM-wide session registry; its player belongs to a context that is gone.
        playback?.sessions?.forEach { it.release() }
        // The earlier service gets no onDestroy here; only its sessions are released.
        val service = Robolectric.buildService(PlaybackService::class.java).create().get().also { playback = it }
        val component = ComponentName(app, PlaybackService::class.java)
        // Android calls onBind when the app binds; here it is called once per action up front, and
        // that binder serves every later bind.
        for (action in listOf(MediaSessionService.SERVICE_INTERFACE, MediaLibraryService.SERVICE_INTERFACE)) {
            val intent = Intent(action).setComponent(component)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
        }
        return service
    }
}
