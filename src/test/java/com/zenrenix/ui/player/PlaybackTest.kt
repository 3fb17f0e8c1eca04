/*
 * Checks playback against the real PlaybackService through two views of one session.
 * PlayerViewModel is the one the tests drive, and its uiState is read back. probe is a separate
 * MediaController that reads the player's queue, index, position, modes and volume. Both are lazy,
 * so they are created only after the rule chain has installed the songs and launched the activity.
 * songs() waits for the scan before a test plays anything, and every wait goes through
 * TestMedia.waitFor so ExoPlayer's clock keeps moving.
 */
package com.zenrenix.ui.player

import android.content.ComponentName
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import com.zenrenix.MainActivity
import com.zenrenix.MusikkApp
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.data.playback.PlaybackSettingsStore
import com.zenrenix.service.PlaybackService
import com.zenrenix.testing.TestMedia
import com.zenrenix.testing.TestMedia.waitFor
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Playback as a user starts it: two scanned songs, the MediaBrowser from MediaModule bound to the
 * real PlaybackService (by the AppHost stand-in). Robolectric has no FLAC decoder, so
 * ExoPlayer plays the items without an audio renderer, on its clock; the player's state
 * (item, index, position, modes, volume, queue) is real and read through a second controller.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app: MusikkApp = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Havbris gets both gains with a -6 dB track gain, Fjord only a -12 dB album gain; the songs
     * are installed before the activity launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(
        TestMedia.rule(
            // 30 s each, so no song ends while a test runs; -6 dB track gain wins over the album's.
            TestMedia.Song("havbris.flac", TestMedia.TAGGED.tags + ("REPLAYGAIN_TRACK_GAIN" to "-6.00 dB"), LONG),
            TestMedia.Song("fjord.flac", mapOf("TITLE" to "Fjord", "ARTIST" to "Ola", "REPLAYGAIN_ALBUM_GAIN" to "-12.00 dB"), LONG),
        )
    ).around(compose)

    private val player by lazy { ViewModelProvider(compose.activity)[PlayerViewModel::class.java] }
    private val probe by lazy {
        val token = SessionToken(app, ComponentName(app, PlaybackService::class.java))
        val future = MediaController.Builder(app, token).buildAsync()
        // waitFor advances the main looper between checks, giving the connection a chance to
        // complete before get() is called.
        waitFor("probe connected") { future.isDone }
        future.get()
    }

    @Test
    fun playsTheListAndFollowsTheControls() {
        // songs() returns Havbris first, then Fjord.
        val (havbris, fjord) = songs()
        player.playAll(listOf(havbris, fjord))
        waitFor("playing Havbris") { player.uiState.value.run { isPlaying && title == "Havbris" } }
        assertEquals("Kari Nordmann", player.uiState.value.artist)
        // Queue media ids take the form song:<id>.
        assertEquals(listOf(havbris, fjord).map { "song:${it.id}" }, queueIds())
        assertEquals(Player.STATE_READY, probe.playbackState)

        player.skipNext()
        waitFor("Fjord") { player.uiState.value.run { title == "Fjord" && currentIndex == 1 } }
        player.skipPrevious()
        waitFor("back to Havbris") { probe.currentMediaItemIndex == 0 }
        player.seekTo(20_000)
        // Positions are in ms; 20 s lies inside the 30 s song.
        waitFor("seeked") { probe.currentPosition >= 20_000 }
        player.toggleShuffle()
        // One step of the repeat cycle is expected to land on REPEAT_MODE_ALL.
        player.cycleRepeatMode()
        waitFor("shuffle and repeat all") {
            player.uiState.value.run { isShuffled && repeatMode == Player.REPEAT_MODE_ALL } &&
                probe.shuffleModeEnabled && probe.repeatMode == Player.REPEAT_MODE_ALL
        }

        // Appended at the end, then put right after the current item, where it plays next while
        // shuffled too (each time: a random place would seldom be next three times).
        player.addToQueue(havbris)
        player.playNext(fjord)
        // With the current index at 0, the add gives [Havbris, Fjord, Havbris], then Fjord is
        // inserted at index 1.
        waitFor("queue order") { queueIds() == listOf(havbris, fjord, fjord, havbris).map { "song:${it.id}" } }
        // Next is index 1 even with shuffle on.
        assertEquals(1, probe.nextMediaItemIndex)
        repeat(2) { n ->
            player.playNext(havbris)
            // The queue grows to five, then six items, and each new item is next, at index 1.
            waitFor("played next") { probe.mediaItemCount == 5 + n }
            assertEquals(1, probe.nextMediaItemIndex)
        }
    }

    @Test
    fun aListPlayedWhileASwitchWaitsReplacesTheSwitch() {
        val (havbris, fjord) = songs()
        player.playAll(listOf(havbris, fjord))
        waitFor("playing") { player.uiState.value.isPlaying }
        // Queues a switch to a one-song list that would only apply when the current song ends.
        player.switchToPlaylistAfterCurrentSong(listOf(havbris))
        player.pause()
        waitFor("paused") { !probe.isPlaying }
        // This play must drop the pending switch.
        player.playAll(listOf(fjord, havbris))
        waitFor("playing Fjord") { player.uiState.value.run { isPlaying && title == "Fjord" } }

        // Fjord ends by itself; the list played last goes on.
        player.seekTo(29_000)
        // Five seconds into the following song leaves time for any leftover switch to show in the
        // queue.
        waitFor("Havbris after Fjord, for 5 s") { player.uiState.value.run { currentIndex == 1 && positionMs >= 5_000 } }
        assertEquals(listOf(fjord, havbris).map { "song:${it.id}" }, queueIds())
    }

    @Test
    fun normalizationFollowsTrackElseAlbumGainAndOffIsFullVolume() {
        val (havbris, fjord) = songs()
        PlaybackSettingsStore(app).setVolumeNormalizationEnabled(true)
        player.playAll(listOf(havbris, fjord))
        // 10^(-6/20) ≈ 0.501: the track gain wins over the album's -7.25 dB.
        waitFor("-6 dB track gain") { probe.isPlaying && Math.abs(probe.volume - 0.501f) < 0.001f }
        player.skipNext()
        // Fjord has only an album gain: 10^(-12/20) ≈ 0.251.
        waitFor("-12 dB album gain") { Math.abs(probe.volume - 0.251f) < 0.001f }

        // Turned off while playing: applies on the next play.
        PlaybackSettingsStore(app).setVolumeNormalizationEnabled(false)
        // A pause and a new play are what make the changed setting apply.
        player.pause()
        waitFor("paused") { !probe.isPlaying }
        player.play()
        waitFor("full volume") { probe.isPlaying && probe.volume == 1f }
    }

    @Test
    fun queueScreenListsJumpsRemovesAndClears() {
        val (havbris, fjord) = songs()
        player.playAll(listOf(havbris, fjord))
        waitFor("playing") { player.uiState.value.isPlaying }
        // Tapping the playing title opens the screen that holds the Kø button.
        compose.onNodeWithText("Havbris").performClick()
        compose.onNodeWithContentDescription("Kø").performClick()
        // The current item is shown as the selected row.
        compose.onNode(hasText("Havbris") and isSelected()).assertExists()

        compose.onNodeWithText("Fjord").performClick()
        waitFor("jumped to Fjord") { probe.currentMediaItemIndex == 1 }
        compose.onNode(hasText("Fjord") and isSelected()).assertExists()

        // The first remove button belongs to Havbris, the first row.
        compose.onAllNodesWithContentDescription("Fjern fra køen")[0].performClick()
        waitFor("Havbris removed") { queueIds() == listOf("song:${fjord.id}") }
        compose.onNodeWithText("Havbris").assertDoesNotExist()
        compose.onNodeWithText("Sangen ble fjernet fra køen").assertExists()

        compose.onNodeWithContentDescription("Tøm køen").performClick()
        // Clearing leaves the session's queue empty.
        waitFor("cleared") { probe.mediaItemCount == 0 }
        compose.onNodeWithText("Køen er tom").assertExists()
    }

    /** Waits for the scan, ReplayGain included; Havbris first. */
    private fun songs(): List<SongEntity> {
        val dao = EntryPointAccessors.fromApplication(app, MusikkApp.DatabaseEntryPoint::class.java).database().songDao()
        var songs = emptyList<SongEntity>()
        waitFor("scanned") {
            // Descending title order puts Havbris before Fjord.
            songs = runBlocking { dao.getAllList() }.sortedByDescending { it.title }
            // Also waits for a ReplayGain value on each song, since normalization depends on it.
            songs.size == 2 && songs.all { it.replayGainTrackDb != null || it.replayGainAlbumDb != null }
        }
        return songs
    }

    /**
     * Media ids in queue order, read through probe.
     */
    private fun queueIds() = (0 until probe.mediaItemCount).map { probe.getMediaItemAt(it).mediaId }

    /**
     * Runs the main looper in 10 ms steps of Robolectric's clock (ExoPlayer's playback thread only
     * moves when that clock does), with a little real time for the loader threads.
     */

    companion object {
        /**
         * 30 s of zeros: 1,323,000 samples, written as 323 frames of up to 4096.
         */
        private val LONG = ShortArray(TestMedia.SAMPLE_RATE * 30)
    }
}
