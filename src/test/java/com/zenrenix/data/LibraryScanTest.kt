/*
 * Runs the app's startup media scan over three files that TestMedia places before MainActivity
 * starts: one fully tagged, one without tags and one that cannot be read as audio. The test reads
 * the rows back through the Hilt database and rescans after a user edit to check that the edited
 * field survives. It runs the extended metadata scan to see the bad file counted as a failure.
 * Finally it deletes a file and checks that the next scan drops its row.
 */
package com.zenrenix.data

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.zenrenix.MainActivity
import com.zenrenix.MusikkApp
import com.zenrenix.R
import com.zenrenix.data.local.entity.BpmSource
import com.zenrenix.data.model.ScanProgress
import com.zenrenix.data.scanner.DirectFileAccessStrategy
import com.zenrenix.data.scanner.ExtendedMetadataScanner
import com.zenrenix.testing.TestMedia
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryScanTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The media rule is outermost, so the files exist before the activity starts its scan.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(
        TestMedia.rule(TestMedia.TAGGED, TestMedia.UNTAGGED, TestMedia.Song("broken.flac", bytes = "ikkje lyd".toByteArray()))
    ).around(compose)

    @Test
    fun scanStoresTagsKeepsUserFieldsCountsUnreadableFileAndDropsDeletedOnes() = runBlocking {
        val repository = compose.activity.songRepository
        // The scan starts with the activity; the test waits up to 15 s for it to report
        // completion.
        compose.waitUntil(15_000) { repository.scanProgress.value is ScanProgress.Complete }
        // The unreadable file is counted as well, which makes three.
        assertEquals(ScanProgress.Complete(3), repository.scanProgress.value)

        val songDao = EntryPointAccessors.fromApplication(compose.activity.application, MusikkApp.DatabaseEntryPoint::class.java)
            .database().songDao()
        val songs = songDao.getAllList().associateBy { it.title }
        val tagged = songs.getValue("Havbris")
        assertEquals(listOf("Kari Nordmann", "Kyst", "Pop", 2021, 3), listOf(tagged.artist, tagged.album, tagged.genre, tagged.year, tagged.trackNumber))
        assertEquals(128, tagged.bpm)
        assertEquals(BpmSource.TAG, tagged.bpmSource)
        // Both artists from the tag, joined by a semicolon and a space.
        assertEquals("Kari Nordmann; Ola Nordmann", tagged.contributingArtist)
        assertEquals(listOf(-6.5f, -7.25f), listOf(tagged.replayGainTrackDb, tagged.replayGainAlbumDb))
        val untagged = songs.getValue("untagged")
        // With no artist tag, the row takes the app's unknown-artist string; the row is found
        // under the name of its file, untagged.flac.
        assertEquals(compose.activity.getString(R.string.unknown_artist), untagged.artist)
        assertNull(untagged.contributingArtist)
        assertNull(untagged.replayGainTrackDb)

        // A user-entered value that no tag gives back must survive the rescan. (The BPM worker the
        // scan starts may reset non-TAG BPM values meanwhile, so the check uses another user field.)
        songDao.update(untagged.copy(contributingArtist = "Bruker"))
        repository.scanAndInsert()
        // Read right after scanAndInsert returns, so the progress is already final at that point.
        assertEquals(ScanProgress.Complete(3), repository.scanProgress.value)
        assertEquals("Bruker", songDao.getById(untagged.id)!!.contributingArtist)

        // Of the songs this scan looks at, only the unreadable file fails.
        assertEquals(1, ExtendedMetadataScanner(songDao, DirectFileAccessStrategy()).scanUntaggedSongs().failedCount)

        // A file deleted from the device leaves the library at the next scan.
        File(compose.activity.filesDir, "Music/untagged.flac").delete()
        repository.scanAndInsert()
        // Two files remain, and the deleted file's row is gone.
        assertEquals(ScanProgress.Complete(2), repository.scanProgress.value)
        assertNull(songDao.getById(untagged.id))
    }
}
