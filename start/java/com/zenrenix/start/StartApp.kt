/*
 * The start command (README): does the host's part and no more. Robolectric creates MusikkApp and launches
 * MainActivity as a user opens the app, with the audio files of -Dmusic.dir as the device's MediaStore and the
 * audio permission granted; once the scan is done it writes what the screen shows to target/start.png and
 * prints the screen's text.
 */
package com.zenrenix.start

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.zenrenix.MainActivity
import com.zenrenix.data.model.ScanProgress
import com.zenrenix.stubs.host.AppHost
import com.zenrenix.stubs.mediastore.MediaStoreStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes view.draw paint real pixels, so the PNG shows the screen instead of a
 * blank image.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val device = object : ExternalResource() {
        override fun before() {
            // Without the property the run stops here with this message, before anything launches.
            val folder = File(System.getProperty("music.dir") ?: error("-Dmusic.dir=<folder of audio files> is needed"))
            MediaStoreStandIn.install(folder.absoluteFile)
            AppHost.start()
            // Both are granted because newer Android versions check READ_MEDIA_AUDIO and older
            // ones READ_EXTERNAL_STORAGE.
            shadowOf(ApplicationProvider.getApplicationContext<Application>())
                .grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
    private val app = createAndroidComposeRule<MainActivity>()

    /**
     * The chain runs device's before() ahead of the activity launch in app; two separate rules
     * would run in no fixed order.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(device).around(app)

    @Test
    fun start() {
        // Polls for up to 120 000 ms until the repository reports Complete; past that, waitUntil
        // throws and nothing is written.
        app.waitUntil(120_000) { app.activity.songRepository.scanProgress.value is ScanProgress.Complete }
        // Lets the composition settle after the scan, so the drawn frame and the printed tree show
        // its result.
        app.waitForIdle()
        val png = File(System.getProperty("start.png", "target/start.png")).absoluteFile
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 is ignored; use closes the stream even if
        // compress fails.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(app.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        println("Scan: ${app.activity.songRepository.scanProgress.value}; screen written to $png")
    }
}
