/*
 * Runs BPM detection through WorkManager and checks the values it writes to the song table. Each
 * test adds songs to Room and, for those with audio, a PCM track under the song's content URI.
 * runDetection then enqueues the work and polls until it finishes. setUp installs a WorkManager
 * bound to this test's app, a passthrough decoder and the local server's URL and key. tearDown
 * puts the lookup's global URL and key back.
 */
package com.zenrenix.data.bpm

import android.content.Context
import android.media.MediaFormat
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.zenrenix.MusikkApp
import com.zenrenix.data.local.entity.BpmSource
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.domain.usecase.DetectBpmUseCase
import com.zenrenix.stubs.getsongbpm.GetSongBpmServer
import dagger.hilt.android.EntryPointAccessors
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * The worker as the app runs it: enqueued by DetectBpmUseCase, built by WorkManager through the
 * Hilt worker factory, songs in Room. The device's decoder is Robolectric's MediaExtractor and
 * MediaCodec fed with 16-bit PCM the tests make; the online tier asks the GetSongBPM stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class BpmDetectionWorkerTest {
    private val app: MusikkApp = ApplicationProvider.getApplicationContext()
    private val songDao = EntryPointAccessors.fromApplication(app, MusikkApp.DatabaseEntryPoint::class.java)
        .database().songDao()
    private val server = GetSongBpmServer()
    private val defaultUrl = OnlineBpmLookup.baseUrl
    private val defaultKey = OnlineBpmLookup.apiKey

    @Before
    fun setUp() {
        // WorkManager is a process-wide singleton that outlives the app of an earlier test.
        if (WorkManagerImpl.getInstance()?.applicationContext !== app) {
            // Built from the app's own configuration, so the workers come from its factory.
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
        }
        // The codec copies each input buffer to its output, so the decoded PCM is exactly what
        // addSong wrote.
        ShadowMediaCodec.addDecoder(MIME, ShadowMediaCodec.CodecConfig(BUFFER, BUFFER) { input, output -> output.put(input) })
        // These are global and mutable, so tearDown must restore them.
        OnlineBpmLookup.baseUrl = server.baseUrl
        OnlineBpmLookup.apiKey = server.apiKey
    }

    @After
    fun tearDown() {
        OnlineBpmLookup.baseUrl = defaultUrl
        OnlineBpmLookup.apiKey = defaultKey
        server.close()
    }

    @Test
    fun detectsClickTempoSkipsUndecodableAndFallsBackToOnlineLookup() {
        // 120 bpm clicks for 20 s, in stereo at 48 kHz rather than the default mono at 44.1 kHz.
        addSong(1, "Klikk", "Metronom", clickTrack(120.0, 20.0, rate = 48000), rate = 48000, channels = 2)
        addSong(2, "Ødelagt", "Metronom", null)
        // Silent audio gives no tempo, so these two songs reach the online tier: the server
        // answers 96 for this one and nothing for the next.
        addSong(3, "Båtvise", "Havblikk", FloatArray(44100 * 10))
        addSong(4, "Ukjent låt", "Ingen", FloatArray(44100 * 10))

        val songs = runDetection()

        val click = songs.getValue("Klikk")
        // Accepts anything within 2 bpm of 120, either side.
        assertTrue("bpm ${click.bpm}", abs(click.bpm!! - 120) <= 2)
        assertTrue(click.bpmSource in listOf(BpmSource.DETECTED, BpmSource.ESTIMATED))
        // No write at all: a written NONE would carry confidence 0.
        assertNull(songs.getValue("Ødelagt").bpmConfidence)
        assertEquals(96 to BpmSource.ONLINE, songs.getValue("Båtvise").let { it.bpm to it.bpmSource })
        val miss = songs.getValue("Ukjent låt")
        assertEquals(Triple(null, BpmSource.NONE, 0f), Triple(miss.bpm, miss.bpmSource, miss.bpmConfidence))
    }

    @Test
    fun resumesAfterTheCheckpointAndClearsItWhenDone() {
        addSong(1, "Før", "Metronom", clickTrack(100.0, 10.0))
        addSong(2, "Etter", "Metronom", clickTrack(100.0, 10.0))
        val prefs = app.getSharedPreferences("bpm_detection_worker", Context.MODE_PRIVATE)
        // A checkpoint at id 1 makes the worker resume after it, so song 1 is never processed.
        prefs.edit().putLong("last_processed_song_id", 1).commit()

        val songs = runDetection()

        assertNull(songs.getValue("Før").bpm)
        assertTrue(abs(songs.getValue("Etter").bpm!! - 100) <= 2)
        // The key is removed once the run completes.
        assertFalse(prefs.contains("last_processed_song_id"))
    }

    /** A song row (id as in MediaStore) whose audio decodes to [samples] on every channel; null: no audio. */
    private fun addSong(id: Long, title: String, artist: String, samples: FloatArray?, rate: Int = 44100, channels: Int = 1) {
        val uri = "content://media/external/audio/media/$id"
        runBlocking {
            songDao.insert(SongEntity(id, title = title, artist = artist, album = "Album", genre = "Pop", duration = 60_000,
                filePath = "/music/$title.mp3", contentUri = uri, dateAdded = 0))
        }
        if (samples != null) {
            // Two bytes per sample per channel: 10 s of mono at 44100 Hz is 882000 bytes, and 20 s
            // of stereo at 48000 Hz is 3840000.
            val pcm = ByteBuffer.allocate(samples.size * 2 * channels).order(ByteOrder.LITTLE_ENDIAN)
            // Each sample in -1 to 1 is scaled to a 16-bit value and written once per channel, so
            // every channel is identical.
            samples.forEach { s -> repeat(channels) { pcm.putShort((s * Short.MAX_VALUE).toInt().toShort()) } }
            // Keyed by the URI the row holds, so the worker's extractor finds it; a song without
            // samples gets no track and cannot be decoded.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(uri), MediaFormat.createAudioFormat(MIME, rate, channels), pcm.array())
        }
    }

    /** Starts detection the way Settings does and waits for WorkManager to finish it. */
    private fun runDetection(): Map<String, SongEntity> {
        // Invoked with no arguments, the way Settings starts it.
        DetectBpmUseCase(app)()
        val workManager = WorkManager.getInstance(app)
        var infos = emptyList<WorkInfo>()
        // Up to 600 rounds of 100 ms, about a minute, idling the main looper each time so that
        // queued callbacks run.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            infos = workManager.getWorkInfosForUniqueWork(BpmDetectionWorker.UNIQUE_WORK_NAME).get()
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) {
                // There is exactly one unique work run, and it must succeed even though some songs
                // failed or found no tempo.
                assertEquals(WorkInfo.State.SUCCEEDED, infos.single().state)
                return runBlocking { songDao.getAll().first() }.associateBy { it.title }
            }
            Thread.sleep(100)
        }
        throw AssertionError("BPM detection did not finish: $infos")
    }

    private companion object {
        /**
         * The same MIME serves the extractor tracks and the decoder, so the codec lookup finds the
         * passthrough.
         */
        const val MIME = "audio/mpeg"
        /**
         * 16 KiB for both the codec's input and output buffers.
         */
        const val BUFFER = 16 * 1024
    }
}
