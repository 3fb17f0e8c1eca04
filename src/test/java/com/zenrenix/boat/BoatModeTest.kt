/*
 * Drives boat mode end to end under Robolectric, through the real MainActivity in Compose and a
 * LocationService built from the intent the app starts. GPS fixes are injected into the shadow
 * LocationManager. Each test gets three scanned songs from TestMedia, then location permission
 * from grantLocation, then the activity, in that rule order. Room is reached through the app's
 * Hilt entry point, both to set up data and to check results. Time moves only when feed or idleFor
 * advances the main looper, so dwell, smoothing and signal loss are all counted in fixes of 5 s.
 * The last test works the zone screen and reads its results back from the boat zone table.
 */
package com.zenrenix.boat

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.zenrenix.MainActivity
import com.zenrenix.MusikkApp
import com.zenrenix.R
import com.zenrenix.data.repository.PlaylistRepositoryImpl
import com.zenrenix.service.LocationService
import com.zenrenix.testing.TestMedia
import com.zenrenix.testing.TestMedia.waitFor
import com.zenrenix.ui.player.PlayerViewModel
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/** Jobs 9 and 10 through the app: boat mode fed by the GPS provider, and the zone screen. */
@RunWith(RobolectricTestRunner::class)
// The service times dwell and signal loss with System.currentTimeMillis; instrumented, that follows Robolectric's clock.
@Config(instrumentedPackages = ["com.zenrenix.service"])
class BoatModeTest {
    private val app: MusikkApp = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Prefix of the extras that the platform's permission request intent carries; the tests append
     * _NAMES for the permissions asked and _RESULTS for the answers.
     */
    private val promptExtra = "android.content.pm.extra.REQUEST_PERMISSIONS"
    /**
     * The prompting test expects these in this order, one prompt each.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    /** Location is granted before the start, but for the test that walks through the prompts. */
    private val grantLocation = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                // The choice is made by the test method's name, so renaming a test changes whether
                // it starts with location.
                if (!description.methodName.startsWith("withoutLocation")) shadowOf(app).grantPermissions(*location)
                base.evaluate()
            }
        }
    }

    /**
     * Outermost first: the media files exist and the permissions are granted before the compose
     * rule launches MainActivity, whose startup scan and boat button depend on both.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestMedia.rule(song("Alfa", "100", 45), song("Bravo", "90", 30), song("Charlie", "128", 5)))
        .around(grantLocation).around(compose)

    /**
     * Each song is silent 16-bit PCM of the given length at TestMedia.SAMPLE_RATE, with its BPM as
     * a tag. The lengths matter: Alfa must outlast the zone switch yet end within the signal-loss
     * wait.
     */
    private fun song(title: String, bpm: String, seconds: Int) =
        TestMedia.Song("$title.flac", mapOf("TITLE" to title, "ARTIST" to "Test", "BPM" to bpm), pcm = ShortArray(TestMedia.SAMPLE_RATE * seconds))

    /**
     * Lazy, so the Room instance is fetched on first use inside a test, from the same Hilt graph
     * the activity uses.
     */
    private val db by lazy { EntryPointAccessors.fromApplication(app, MusikkApp.DatabaseEntryPoint::class.java).database() }
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Blocks for the zone flow's first emission, which is a snapshot of the table at that moment.
     */
    private fun zones() = runBlocking { db.boatZoneDao().getAll().first() }
    private fun zone(name: String) = zones().single { it.name == name }
    /**
     * Matches substrings, so a text such as the formatted speed is found inside a longer label.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Playlist "Fart" of Bravo and Charlie, once the scan has stored the songs. */
    private fun playlistFart(): Long {
        // The startup scan runs in the background, and the ids exist only once all three rows are
        // stored.
        waitFor { runBlocking { db.songDao().getAllList().size == 3 } }
        // Sorted by title, so the playlist order is Bravo, then Charlie.
        val ids = runBlocking { db.songDao().getAllList() }.filter { it.title != "Alfa" }.sortedBy { it.title }.map { it.id }
        return runBlocking { PlaylistRepositoryImpl(db.playlistDao(), db).createPlaylist("Fart", ids) }
    }

    /**
     * Pops started-service intents until one targets LocationService, dropping any other service's
     * intents on the way; if none is left, first throws.
     */
    private fun nextStart(): Intent =
        generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == LocationService::class.java.name }

    /** Through the top bar's boat button; the service runs as Android would start it. */
    private fun startBoatMode(): ServiceController<LocationService> {
        compose.onNodeWithContentDescription(str(R.string.boat_mode)).performClick()
        // Uses start id 1 here; the stop intent later reuses this controller with start id 2.
        val service = Robolectric.buildService(LocationService::class.java, nextStart()).create().startCommand(0, 1)
        waitFor { shown(str(R.string.waiting_for_gps)) }
        return service
    }

    private val gps by lazy { shadowOf(app.getSystemService(LocationManager::class.java)) }

    /** One GPS fix, then 5 s. */
    private fun feed(metresPerSecond: Float) {
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            speed = metresPerSecond
            // Stamped with the current elapsed time, so the fix is as fresh as the clock.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Runs queued main-looper work and moves Robolectric's clock by 5 s, which the
        // instrumented service also sees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    /** The zones load from Room in the background; the first zone is taken at once, then held 15 s. */
    private fun inHamnFor15s() {
        // 2 m/s is about 3.9 kn, inside Hamn's range from 0 to 5 kn.
        waitFor { feed(2f); shown(str(R.string.current_zone, "Hamn")) }
        // Three more fixes at 5 s each make up the 15 s hold.
        repeat(3) { feed(2f) }
    }

    @Test
    fun gpsSpeedMovesChipZoneNotificationAndPlaylistThenLossAndStop() {
        val fart = playlistFart()
        // Only Cruise gets a playlist, so the switch to Cruise is what starts Fart.
        runBlocking { db.boatZoneDao().update(zone("Cruise").copy(assignedPlaylistId = fart)) }
        val service = startBoatMode()
        // Formatted from the service's own smoothed value, so the check matches whatever the chip
        // shows rather than a fixed 9.7.
        fun speedText() = str(R.string.speed_knots, "%.1f".format(service.get().locationManager.speedKnots.value))
        // single fails if the boat_mode channel holds no notification or more than one.
        fun notificationText() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.channelId == "boat_mode" }.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

        inHamnFor15s()
        assertTrue(shown(speedText()))

        // Scoped to the activity, so this is the same PlayerViewModel the screen drives.
        val player = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
        player.playAll(runBlocking { db.songDao().getAllList() }.filter { it.title == "Alfa" })
        waitFor { player.uiState.value.run { isPlaying && title == "Alfa" } }
        // 5 m/s is 9.7 kn: the smoothed speed passes the 5 + 2 kn deadband on the third fix, then
        // that candidate must hold 15 s.
        var fixes = 0
        waitFor { feed(5f); fixes++; shown(str(R.string.current_zone, "Cruise")) }
        // Three fixes to clear the deadband plus three more at 5 s each for the 15 s hold make
        // six.
        assertEquals(6, fixes)
        assertTrue(shown(speedText()))
        assertEquals(str(R.string.boat_mode_notification_active, speedText(), "Cruise"), notificationText())
        waitFor { shown(str(R.string.switched_to_zone, "Cruise")) }
        // The zone switch does not cut the playing song short: Alfa keeps playing and Fart waits
        // for it to end.
        assertEquals("Alfa", player.uiState.value.title)

        // No fixes for 30 s: the signal is lost, and Alfa (45 s) has ended, so Fart plays from Bravo (30 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // Bravo with a queue of two shows that Fart took over, in its stored order.
        waitFor { shown(str(R.string.gps_signal_lost)) && player.uiState.value.run { title == "Bravo" && queueSize == 2 } }
        assertEquals(str(R.string.gps_signal_lost), notificationText())

        compose.onNodeWithContentDescription(str(R.string.boat_mode)).performClick()
        val stop = nextStart()
        assertEquals(LocationService.ACTION_STOP, stop.action)
        // Delivered to the running instance with start id 2, as Android would deliver a second
        // startService.
        service.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
        // The lost-signal text leaves the screen once the stopped state reaches the UI.
        waitFor { !shown(str(R.string.gps_signal_lost)) }
    }

    @Test
    fun withoutLocationTheBoatButtonExplainsAsksFineThenBackgroundAndStarts() {
        compose.onNodeWithContentDescription(str(R.string.boat_mode)).performClick()
        // Without permission, the button first shows an explanation rather than prompting at once.
        compose.onNodeWithText(str(R.string.boat_mode_permission_title)).assertExists()
        compose.onNodeWithText(str(R.string.boat_mode_permission_body)).assertExists()
        compose.onNodeWithText(str(R.string.grant_permission)).performClick()
        // Each prompt is answered as the system's permission screen does.
        for (permission in location) {
            val prompt = shadowOf(compose.activity).nextStartedActivityForResult.intent
            // Each prompt must ask for exactly one permission: fine location first, then
            // background.
            assertEquals(listOf(permission), prompt.getStringArrayExtra("${promptExtra}_NAMES")!!.toList())
            // Granted before the result is delivered, so any permission check made on that result
            // already passes.
            shadowOf(app).grantPermissions(permission)
            shadowOf(compose.activity).receiveResult(prompt, Activity.RESULT_OK, Intent().putExtra("${promptExtra}_NAMES", arrayOf(permission))
                .putExtra("${promptExtra}_RESULTS", intArrayOf(PackageManager.PERMISSION_GRANTED)))
            // Lets the app react to this answer; after the fine grant, that reaction is the
            // background prompt.
            compose.waitForIdle()
        }
        assertEquals(LocationService.ACTION_START, nextStart().action)
    }

    @Test
    fun zoneWithoutPlaylistOnlySaysSo() {
        // No playlist is assigned in this test, so every zone is without one.
        startBoatMode()
        inHamnFor15s()
        waitFor { feed(5f); shown(str(R.string.current_zone, "Cruise")) }
        waitFor { shown(str(R.string.no_playlist_for_zone)) }
        // Nothing was queued; the zone change only showed the message.
        assertEquals(0, ViewModelProvider(compose.activity)[PlayerViewModel::class.java].uiState.value.queueSize)
    }

    @Test
    fun userAddsIsRefusedEditsAssignsResetsAndDeletesZones() {
        val fart = playlistFart()
        // Boat mode is turned on but no service is built, so the chip stays on waiting for GPS,
        // and tapping it opens the zone screen.
        compose.onNodeWithContentDescription(str(R.string.boat_mode)).performClick()
        compose.onNodeWithText(str(R.string.waiting_for_gps)).performClick()
        // The default zones have loaded once the third of them, Full fart, is listed.
        waitFor { shown("Full fart") }

        fun fill(name: String, min: String, max: String) {
            // The fields in screen order are name, minimum knots and maximum knots.
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextReplacement(name)
            fields[1].performTextReplacement(min)
            fields[2].performTextReplacement(max)
        }
        fun add(name: String, min: String, max: String) {
            compose.onNodeWithContentDescription(str(R.string.boat_config_add_zone)).performClick()
            fill(name, min, max)
            compose.onNodeWithText(str(R.string.save)).performClick()
        }
        // A range of 10 to 20 kn overlaps a default zone, so the save is refused with the overlap
        // message.
        add("Seil", "10", "20")
        waitFor { shown("Sonar kan ikkje overlappe") }
        // A minimum above the maximum is refused by its own rule.
        add("Seil", "1200", "1000")
        waitFor { shown("Minste fart må vera lågare enn høgste fart") }
        // Neither refused save reached the table.
        assertEquals(listOf("Hamn", "Cruise", "Full fart"), zones().map { it.name })
        // The test expects 999 to 1200 kn to clear all three default ranges, so this one is
        // stored.
        add("Seil", "999", "1200")
        waitFor { zones().any { it.name == "Seil" } }

        // The fourth card lies below the screen's end.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Seil"))
        compose.onNodeWithText("Seil").performClick()
        fill("Seil", "999", "1500")
        // Opens the playlist picker inside the edit dialog; the same text outside the dialog is
        // not matched.
        compose.onNode(hasText(str(R.string.boat_config_no_playlist)) and hasAnyAncestor(isDialog())).performClick()
        // Fart's summary line: 2 songs, with BPM from 90 (Bravo) to 128 (Charlie).
        val bpmLine = app.resources.getQuantityString(R.plurals.song_count, 2, 2) + " · " + str(R.string.bpm_filter_range, 90, 128)
        waitFor { shown(bpmLine) }
        compose.onNodeWithText("Fart").performClick()
        compose.onNodeWithText(str(R.string.save)).performClick()
        // The edit raised the maximum to 1500 and assigned Fart in a single save.
        waitFor { zone("Seil").let { it.maxSpeedKnots == 1500f && it.assignedPlaylistId == fart } }

        compose.onNodeWithText("Seil").performTouchInput { longClick() }
        compose.onNodeWithText(str(R.string.delete)).performClick()
        waitFor { zones().none { it.name == "Seil" } }

        // The list was scrolled down to reach Seil, so Hamn has to be scrolled back to.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Hamn"))
        compose.onNodeWithText("Hamn").performTouchInput { longClick() }
        compose.onNodeWithText(str(R.string.delete)).performClick()
        // A default zone can be deleted, and the other two keep their order.
        waitFor { zones().map { it.name } == listOf("Cruise", "Full fart") }

        // The icon opens a confirmation whose button carries the same text.
        compose.onNodeWithContentDescription(str(R.string.boat_config_reset)).performClick()
        compose.onNodeWithText(str(R.string.boat_config_reset)).performClick()
        // Reset brings Hamn back and restores all three defaults with their 0, 5 and 15 kn
        // minimums.
        waitFor { zones().map { it.name to it.minSpeedKnots } == listOf("Hamn" to 0f, "Cruise" to 5f, "Full fart" to 15f) }
    }
}
