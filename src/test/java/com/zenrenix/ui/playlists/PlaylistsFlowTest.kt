/*
 * Walks a playlist's whole life through the UI and checks each step against the database through
 * PlaylistRepositoryImpl. A second test checks that a playlist screen keeps to the playlist opened
 * last while another playlist changes. Labels come from the app's string resources through str, so
 * they match what the activity shows. Every check goes through TestMedia.waitFor, so the main
 * looper keeps running while Room writes land. The repository wraps the app's own database from
 * the Hilt entry point, so the screens and the test read the same rows.
 */
package com.zenrenix.ui.playlists

import android.content.ComponentName
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zenrenix.MainActivity
import com.zenrenix.MusikkApp
import com.zenrenix.R
import com.zenrenix.data.repository.PlaylistRepositoryImpl
import com.zenrenix.testing.TestMedia
import com.zenrenix.testing.TestMedia.waitFor
import com.zenrenix.service.PlaybackService
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Job 6 through the app: build a playlist from the Songs tab, then reorder, remove, rename, play and delete. */
@RunWith(AndroidJUnit4::class)
class PlaylistsFlowTest {
    private val app: MusikkApp = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<MainActivity>()


    /**
     * The songs are installed before the activity launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestMedia.rule(song("Alfa"), song("Bravo"), song("Charlie")))
        .around(compose)

    /**
     * All three share one artist, so titles alone tell the rows apart.
     */
    private fun song(title: String) = TestMedia.Song("$title.flac", mapOf("TITLE" to title, "ARTIST" to "Test"))

    /**
     * Resolved through the activity, so the text matches what the screens render.
     */
    private fun str(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    // The app's own database, read through the app's repository.
    private val db by lazy { EntryPointAccessors.fromApplication(app, MusikkApp.DatabaseEntryPoint::class.java).database() }
    /**
     * A second repository over the app's database, used for reads and for direct writes in the
     * second test.
     */
    private val repo by lazy { PlaylistRepositoryImpl(db.playlistDao(), db) }

    /**
     * The flow's first emission: the current rows.
     */
    private fun playlists() = runBlocking { repo.getAll().first() }
    /**
     * Null when the playlist doesn't exist.
     */
    private fun titles(id: Long) = runBlocking { repo.getPlaylistWithSongs(id).first()?.songs?.map { it.title } }

    private fun addToPlaylist(title: String, pick: String) {
        // A long press opens the song's menu.
        compose.onNodeWithText(title).performTouchInput { longClick() }
        compose.onNodeWithText(str(R.string.add_to_playlist)).performClick()
        // pick is either New playlist or the name of an existing playlist.
        compose.onNodeWithText(pick).performClick()
    }

    @Test
    fun userBuildsReordersEditsPlaysAndDeletesAPlaylist() {
        compose.onNodeWithText(str(R.string.tab_songs)).performClick()
        waitFor { compose.onAllNodesWithText("Charlie").fetchSemanticsNodes().isNotEmpty() }
        addToPlaylist("Alfa", "New playlist")
        // A blank name can't be confirmed.
        compose.onNode(hasSetTextAction()).performTextInput("  ")
        // OK stays disabled for a name made only of spaces.
        compose.onNodeWithText(str(R.string.ok)).assertIsNotEnabled()
        // Replaces the spaces rather than adding to them.
        compose.onNode(hasSetTextAction()).performTextReplacement("Tur")
        compose.onNodeWithText(str(R.string.ok)).performClick()
        waitFor { playlists().size == 1 }
        val id = playlists().single().id
        addToPlaylist("Bravo", "Tur")
        // Each added song goes to the end of the list.
        waitFor { titles(id) == listOf("Alfa", "Bravo") }
        addToPlaylist("Charlie", "Tur")
        waitFor { titles(id) == listOf("Alfa", "Bravo", "Charlie") }

        compose.onNodeWithText(str(R.string.tab_playlists)).performClick()
        // The row subtitle for a playlist of three songs, from the plural resource.
        val threeSongs = compose.activity.resources.getQuantityString(R.plurals.song_count, 3, 3)
        waitFor { compose.onAllNodesWithText(threeSongs).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Tur").performClick()

        // Drag Alfa by its handle down past Bravo.
        val rowHeight = compose.onNodeWithText("Alfa").fetchSemanticsNode().boundsInRoot.height
        // The handles' descriptions sit inside merged rows, so the unmerged tree is searched;
        // index 0 is Alfa's handle.
        compose.onAllNodesWithContentDescription(str(R.string.reorder), useUnmergedTree = true)[0].performTouchInput {
            down(center)
            // 15 moves of a tenth of a row each: 1.5 rows down, past Bravo.
            repeat(15) { moveBy(Offset(0f, rowHeight / 10)) }
            up()
        }
        waitFor { titles(id) == listOf("Bravo", "Alfa", "Charlie") }

        // Swiping a row right removes it from the playlist.
        compose.onNodeWithText("Charlie").performTouchInput { swipeRight() }
        waitFor { titles(id) == listOf("Bravo", "Alfa") }
        waitFor { compose.onAllNodesWithText(str(R.string.song_removed_from_playlist)).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithContentDescription(str(R.string.rename)).performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Ny tur")
        compose.onNodeWithText(str(R.string.ok)).performClick()
        waitFor { playlists().single().name == "Ny tur" }

        // hasClickAction picks the button among the nodes carrying this text.
        compose.onNode(hasText(str(R.string.play_playlist)) and hasClickAction()).performClick()
        // The session's queue, read through a controller of its own.
        val future = MediaController.Builder(app, SessionToken(app, ComponentName(app, PlaybackService::class.java))).buildAsync()
        waitFor { future.isDone }
        val probe = future.get()
        // The expected queue follows the stored order after the edits: Bravo, Alfa.
        val ids = runBlocking { repo.getPlaylistWithSongs(id).first()!!.songs.map { "song:${it.id}" } }
        // playWhenReady shows playback was requested, and the ids must match in order.
        waitFor { probe.playWhenReady && (0 until probe.mediaItemCount).map { probe.getMediaItemAt(it).mediaId } == ids }

        compose.onNodeWithContentDescription(str(R.string.delete_playlist)).performClick()
        // The confirmation names the playlist.
        compose.onNodeWithText(str(R.string.delete_playlist_confirm, "Ny tur")).assertExists()
        compose.onNodeWithText(str(R.string.delete)).performClick()
        waitFor { playlists().isEmpty() }
        compose.onNodeWithText(str(R.string.no_playlists)).assertExists()
    }

    @Test
    fun aPlaylistScreenFollowsOnlyThePlaylistOpenedLast() {
        // Waits for the scan to store all three songs.
        waitFor { runBlocking { db.songDao().getAllList() }.size == 3 }
        val ids = runBlocking { db.songDao().getAllList() }.associate { it.title to it.id }
        // Made through the repository rather than the UI; its id is kept for the renames below.
        val first = runBlocking { repo.createPlaylist("Morgen", listOf(ids.getValue("Alfa"))) }
        runBlocking { repo.createPlaylist("Kveld", listOf(ids.getValue("Bravo"), ids.getValue("Charlie"))) }
        compose.onNodeWithText(str(R.string.tab_playlists)).performClick()
        waitFor { compose.onAllNodesWithText("Kveld").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Morgen").performClick()
        waitFor { compose.onAllNodesWithText("Alfa").fetchSemanticsNodes().isNotEmpty() }
        // Back to the list, then into Kveld, so Kveld's screen is the one opened last.
        compose.onNodeWithContentDescription("Tilbake").performClick()
        compose.onNodeWithText("Kveld").performClick()
        waitFor { compose.onAllNodesWithText("Charlie").fetchSemanticsNodes().isNotEmpty() }

        // Another screen renames the first playlist; each change reaches every collection still running.
        repeat(5) { n ->
            runBlocking { repo.renamePlaylist(first, "Morgen $n") }
            // The rename is stored before the screen is checked.
            waitFor { playlists().any { it.name == "Morgen $n" } }
            // Real time for any collection still following Morgen to redraw the screen.
            Thread.sleep(200)
            compose.waitForIdle()
            // Kveld's screen must still be shown, not the renamed first playlist.
            listOf("Kveld", "Bravo", "Charlie").forEach { compose.onNodeWithText(it).assertExists() }
        }
    }
}
