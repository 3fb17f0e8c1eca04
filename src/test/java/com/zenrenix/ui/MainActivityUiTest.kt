/*
 * Drives MainActivity through the Compose test rule to check browsing, sorting, filtering, making
 * a playlist, starting playback and settings over three tagged songs. The RuleChain runs
 * TestMedia.rule first, so the files and media source exist before the activity launches and
 * scans. Waits use compose.waitUntil, sometimes calling waitForIdle inside it so work posted to
 * the main looper by WorkManager and Room gets to run. Where the screen can't show a result, the
 * tests check it through WorkManager, the playlist DAO, the settings stores or PlayerViewModel.
 */
package com.zenrenix.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zenrenix.MainActivity
import com.zenrenix.MusikkApp
import com.zenrenix.data.bpm.BpmSettingsStore
import com.zenrenix.data.playback.PlaybackSettingsStore
import com.zenrenix.testing.TestMedia
import com.zenrenix.ui.player.PlayerViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app as a user starts it: three tagged songs served as the device's MediaStore, audio
 * permission granted, MainActivity launched with the real Hilt graph.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityUiTest {
    /**
     * The application object, used to reach WorkManager, the settings stores and the Hilt entry
     * point.
     */
    private val app: MusikkApp = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Outer rule first: TestMedia.rule installs the songs, then the compose rule launches the
     * activity.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(
        TestMedia.rule(
            song("alfa.flac", "Alfa", "Cecilie", "Bris", "Pop", "2020", bpm = "128"),
            song("bravo.flac", "Bravo", "Anders", "Ås", "Rock/Pop", "2018", bpm = "90"),
            song("charlie.flac", "Charlie", "Birgit", "Dønning", "Pop", "2022"),
        )
    ).around(compose)

    @Test
    fun startShowsTheTabsOverTheScannedLibrary() {
        // Artist names appear only once the scan has filled the library.
        waitFor("Cecilie")
        listOf("Artister", "Album", "Sjangre", "Sanger", "Spillelister").forEach { tab(it).assertExists() }
        // Artister is the tab selected at start.
        tab("Artister").assertIsSelected()
    }

    @Test
    fun artistsAlbumsAndGenresLeadToTheirSongs() {
        waitFor("Anders")
        compose.onNodeWithText("Anders").performClick()
        waitFor("Album av Anders")
        // "Ås" and "Rock/Pop" pass through the route as encoded names.
        compose.onNodeWithText("Ås").performClick()
        waitFor("Bravo")
        compose.onNodeWithContentDescription("Tilbake").performClick()
        // Two backs: from the songs of Ås to Anders's albums, then to the artist list.
        compose.onNodeWithContentDescription("Tilbake").performClick()

        tab("Album").performClick()
        waitFor("Bris")
        compose.onNodeWithText("Bris").performClick()
        waitFor("Alfa")
        compose.onNodeWithContentDescription("Tilbake").performClick()

        tab("Sjangre").performClick()
        waitFor("Rock/Pop")
        compose.onNodeWithText("Rock/Pop").performClick()
        waitFor("Bravo")
        // Bravo is the only song with the Rock/Pop genre.
        assertEquals(listOf("Bravo"), shownTitles())
    }

    @Test
    fun songsSortFilterGoToANewPlaylistAndATapPlaysFromThatSong() {
        waitFor("Cecilie")
        tab("Sanger").performClick()
        // Before any sort is picked, the list comes in title order.
        compose.waitUntil(10_000) { shownTitles() == listOf("Alfa", "Bravo", "Charlie") }
        // Once the detection run that the scan queued has finished, no analysis indicator shows.
        // WorkManager starts and ends a run on the main looper, which waitUntil alone doesn't run.
        compose.waitUntil(20_000) {
            // Runs pending main looper work so WorkManager can move the run through its states.
            compose.waitForIdle()
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("bpm_detection").get()
                .let { runs -> runs.isNotEmpty() && runs.all { it.state == WorkInfo.State.SUCCEEDED } }
        }
        // The progress flow learns of the finished run on Room's own thread, after the query above.
        compose.waitUntil(5_000) {
            compose.waitForIdle()
            listOf("BPM-analyse", "Analyserer BPM").all {
                // Substring match, so any label containing either phrase still counts as showing.
                compose.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isEmpty()
            }
        }
        // Each option against the order it must give; å sorts after z, missing BPM first.
        listOf(
            "Artist" to listOf("Bravo", "Charlie", "Alfa"),
            "Album" to listOf("Alfa", "Charlie", "Bravo"),
            "År" to listOf("Charlie", "Alfa", "Bravo"),
            "BPM" to listOf("Charlie", "Bravo", "Alfa"),
            "Tittel A–Å" to listOf("Alfa", "Bravo", "Charlie"),
        ).forEach { (option, order) ->
            compose.onNodeWithText("Sorter etter", substring = true).performClick()
            // The popup ancestor keeps an option such as Album from matching the tab of the same
            // name.
            compose.onNode(hasText(option) and hasAnyAncestor(isPopup())).performClick()
            compose.waitForIdle()
            // The option is the failure message. For BPM the order is Charlie (none), then Bravo
            // (90), then Alfa (128).
            assertEquals(option, order, shownTitles())
        }

        // The filter starts at the library's bounds, 90..128, and drops Charlie (no BPM); at
        // 100..128 only Alfa is left, so only Alfa may reach the new playlist.
        compose.onNodeWithText("BPM-filter").performClick()
        // The first node with SetProgress is taken as the filter's lower end; setting it to 100
        // gives 100..128.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(100f) }

        compose.onNodeWithContentDescription("Add all filtered songs to playlist").performClick()
        compose.onNodeWithText("New playlist").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Fart")
        compose.onNodeWithText("OK").performClick()
        // Reads the app's own Room database through its Hilt entry point.
        val dao = EntryPointAccessors.fromApplication(app, MusikkApp.DatabaseEntryPoint::class.java).database().playlistDao()
        compose.waitUntil(5_000) {
            compose.waitForIdle()
            runBlocking {
                // singleOrNull gives null if two playlists share the name, so a duplicate never
                // passes.
                val playlist = dao.getAll().first().singleOrNull { it.name == "Fart" }
                playlist != null && dao.getPlaylistWithSongs(playlist.id).first()?.songs?.map { it.title } == listOf("Alfa")
            }
        }

        // Tapping the chip that shows the active range clears the filter, bringing all three songs
        // back.
        compose.onNodeWithText("BPM 100–128").performClick()
        compose.waitUntil(5_000) { shownTitles() == listOf("Alfa", "Bravo", "Charlie") }
        // The player connects to its service in the background; until then a tap does nothing.
        val player = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
        // A queue of two out of three titles means the queue starts at the tapped song.
        fun playsFromBravo() = player.uiState.value.let { it.title == "Bravo" && it.queueSize == 2 }
        compose.waitUntil(10_000) {
            // Taps again only while Bravo isn't playing, since a tap before the service connects
            // does nothing. The scroll ancestor picks the list row over other nodes with the same
            // text.
            if (!playsFromBravo()) compose.onNode(hasText("Bravo") and hasAnyAncestor(hasScrollToIndexAction())).performClick()
            // Real time for the background service connection.
            Thread.sleep(50)
            playsFromBravo()
        }
    }

    @Test
    fun settingsPersistInTheirStoresAndRecalculateEnqueuesDetection() {
        waitFor("Cecilie")
        // The scan queues detection once it is done; the recalculation must queue a new run.
        val workManager = WorkManager.getInstance(app)
        // The ids of every run under the unique work name.
        fun runs() = workManager.getWorkInfosForUniqueWork("bpm_detection").get().map { it.id }
        compose.waitUntil(10_000) { runs().isNotEmpty() }
        // Snapshot of the runs queued by the scan, to compare against after the recalculation.
        val runsAfterScan = runs()

        compose.onNodeWithContentDescription("Innstillinger").performClick()
        // Online lookup starts on and normalization starts off; each tap must flip its switch.
        compose.onNodeWithText("Slå opp BPM på nett").assertIsOn().performClick().assertIsOff()
        compose.onNodeWithText("Volumnormalisering").assertIsOff().performClick().assertIsOn()
        // Fresh store instances read what the switches stored.
        assertFalse(BpmSettingsStore(app).isOnlineLookupEnabled())
        assertTrue(PlaybackSettingsStore(app).isVolumeNormalizationEnabled())

        compose.onNodeWithText("Beregn BPM på nytt").performClick()
        waitFor("BPM-beregning startet")
        // An id not present after the scan shows a new run was queued.
        assertTrue(runs().any { it !in runsAfterScan })
    }

    /**
     * The BPM tag is added only when given, so Charlie has none.
     */
    private fun song(file: String, title: String, artist: String, album: String, genre: String, year: String, bpm: String? = null) =
        TestMedia.Song(file, mapOf("TITLE" to title, "ARTIST" to artist, "ALBUM" to album, "GENRE" to genre, "DATE" to year) +
            listOfNotNull(bpm?.let { "BPM" to it }))

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Role.Tab keeps a tab apart from other nodes with the same text, such as sort options.
     */
    private fun tab(label: String) =
        compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    /** Song titles in the shown list, top to bottom. */
    private fun shownTitles(): List<String> = compose
        .onAllNodes(hasAnyAncestor(hasScrollToIndexAction()) and (hasText("Alfa") or hasText("Bravo") or hasText("Charlie")))
        .fetchSemanticsNodes()
        .sortedBy { it.boundsInRoot.top }
        .map { node -> node.config[SemanticsProperties.Text].map { it.text }.first { it in listOf("Alfa", "Bravo", "Charlie") } }
}
