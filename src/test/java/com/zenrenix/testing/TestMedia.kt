/*
 * Builds small FLAC files in memory, writes them to a folder and makes that folder the app's media
 * source for Robolectric tests. install writes each Song, grants the audio read permissions, calls
 * AppHost.start and returns a MediaStoreStandIn over the folder. rule does the same under
 * files/Music ahead of the statements it wraps, so an activity rule inside it starts only once the
 * files exist. waitFor is the shared polling loop that advances Robolectric's main looper clock.
 * flac and crc do the encoding: a STREAMINFO block, an optional Vorbis comment block, then
 * 4096-sample frames, each checked by a CRC-8 over its header and a CRC-16 over the whole frame.
 */
package com.zenrenix.testing

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.zenrenix.stubs.host.AppHost
import com.zenrenix.stubs.mediastore.MediaStoreStandIn
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** Test audio: `TestMedia.install(dir, TestMedia.TAGGED, TestMedia.Song("a.flac", pcm = clicks))` writes FLAC files (Vorbis comment tags, 16-bit mono PCM at 44.1 kHz) into dir, grants the audio permission and serves dir as the device's MediaStore; `RuleChain.outerRule(TestMedia.rule(...)).around(composeRule)` does it before the activity starts. */
object TestMedia {
    const val SAMPLE_RATE = 44100
    /**
     * Samples per frame, also written as STREAMINFO's minimum and maximum block size.
     */
    private const val BLOCK = 4096

    /** [bytes], when given, is written as the file instead of FLAC (e.g. a corrupt file). */
    class Song(val fileName: String, val tags: Map<String, String> = emptyMap(), val pcm: ShortArray = ShortArray(SAMPLE_RATE), val bytes: ByteArray? = null)

    /**
     * The album gain uses a decimal comma, unlike the track gain.
     */
    val TAGGED = Song(
        "havbris.flac", mapOf(
            "TITLE" to "Havbris", "ARTIST" to "Kari Nordmann", "ALBUM" to "Kyst", "GENRE" to "Pop", "DATE" to "2021",
            "TRACKNUMBER" to "3", "BPM" to "128", "ARTISTS" to "Kari Nordmann; Ola Nordmann",
            "REPLAYGAIN_TRACK_GAIN" to "-6.50 dB", "REPLAYGAIN_ALBUM_GAIN" to "-7,25 dB"
        )
    )
    /**
     * No tags, so flac marks STREAMINFO as the last metadata block; the default pcm is one second
     * of zeros.
     */
    val UNTAGGED = Song("untagged.flac")

    fun install(dir: File, vararg songs: Song): MediaStoreStandIn {
        dir.mkdirs()
        /**
         * writeBytes overwrites a file of the same name left by an earlier install.
         */
        songs.forEach { File(dir, it.fileName).writeBytes(it.bytes ?: flac(it.tags, it.pcm)) }
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
        AppHost.start()
        return MediaStoreStandIn.install(dir)
    }

    /** Installs [songs] in the app's files/Music before the rules it wraps. */
    fun rule(vararg songs: Song) = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // A fixed folder under the app's files dir, so every test using rule reads the
                // same place.
                install(File(ApplicationProvider.getApplicationContext<Application>().filesDir, "Music"), *songs)
                base.evaluate()
            }
        }
    }

    /** Runs the main looper in 10 ms steps of Robolectric's clock, which the player and the services go by, until [condition] holds. */
    fun waitFor(what: String = "the condition", steps: Int = 2000, condition: () -> Boolean) {
        // With the default 2000 steps, it gives up after 20 s of Robolectric time.
        repeat(steps) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // A little real time for threads that don't run on the main looper.
            Thread.sleep(2)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** STREAMINFO, an optional VORBIS_COMMENT block, then frames of verbatim 16-bit samples. */
    private fun flac(tags: Map<String, String>, pcm: ShortArray): ByteArray {
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.writeBytes("fLaC")
        // The high bit marks the last metadata block and is set only when no comment block
        // follows; 34 is STREAMINFO's length.
        d.writeInt((if (tags.isEmpty()) 0x80 shl 24 else 0) or 34)
        // Minimum and maximum block size are both 4096; the six zero bytes leave the minimum and
        // maximum frame size at zero, meaning unknown.
        d.writeShort(BLOCK); d.writeShort(BLOCK); d.write(ByteArray(6))
        // Sample rate in the top 20 bits, then channels minus one (0, mono), bits per sample minus
        // one (15), and the total sample count in the low 36 bits.
        d.writeLong((SAMPLE_RATE.toLong() shl 44) or (15L shl 36) or pcm.size.toLong())
        // Zeroed MD5 of the audio, which FLAC readers take as not computed.
        d.write(ByteArray(16))
        if (tags.isNotEmpty()) {
            val vendor = "TestMedia".toByteArray()
            val entries = tags.map { "${it.key}=${it.value}".toByteArray() }
            // Vendor length and entry count take 4 bytes each, and every entry has a 4-byte length
            // prefix, all little-endian as Vorbis comments require.
            val body = ByteBuffer.allocate(8 + vendor.size + entries.sumOf { 4 + it.size }).order(ByteOrder.LITTLE_ENDIAN)
            body.putInt(vendor.size).put(vendor).putInt(entries.size)
            entries.forEach { body.putInt(it.size).put(it) }
            // Block type 4 (Vorbis comment) with the last-block flag set, followed by a 24-bit
            // length.
            d.writeInt((0x84 shl 24) or body.capacity()); d.write(body.array())
        }
        // n is the frame number; start steps by 4096, so only the final frame can be shorter.
        for ((n, start) in (pcm.indices step BLOCK).withIndex()) {
            // The frame number below takes at most two bytes, which caps n at 0x7FF: 2048 frames,
            // 8388608 samples, about 190 s at 44.1 kHz.
            check(n < 0x800) { "at most ${0x800 * BLOCK} samples" }
            val size = minOf(BLOCK, pcm.size - start)
            val frame = ByteArrayOutputStream()
            val f = DataOutputStream(frame)
            // Sync, fixed block size; block size from the header's end, 44.1 kHz; mono, 16 bits.
            f.write(byteArrayOf(0xFF.toByte(), 0xF8.toByte(), 0x79, 0x08))
            // UTF-8 style coding of the frame number: one byte below 0x80, otherwise 110xxxxx then
            // 10xxxxxx. For n = 200 this writes 0xC3, 0x88.
            if (n < 0x80) f.writeByte(n) else { f.writeByte(0xC0 or (n shr 6)); f.writeByte(0x80 or (n and 0x3F)) }
            // Block size minus one, stored at the end of the header as the header's block size
            // code asks; a full frame writes 4095.
            f.writeShort(size - 1)
            // CRC-8 over the header bytes written so far.
            f.writeByte(crc(frame.toByteArray(), 8, 0x07))
            // Subframe header for a verbatim subframe with no wasted bits.
            f.writeByte(0x02)
            for (i in start until start + size) f.writeShort(pcm[i].toInt())
            // CRC-16 over the whole frame so far, header and samples both.
            f.writeShort(crc(frame.toByteArray(), 16, 0x8005))
            frame.writeTo(d)
        }
        return out.toByteArray()
    }

    /**
     * MSB-first CRC that starts at zero and has no final xor; the same loop serves both the 8-bit
     * and the 16-bit check.
     */
    private fun crc(bytes: ByteArray, bits: Int, poly: Int): Int {
        val mask = (1 shl bits) - 1
        var crc = 0
        for (b in bytes) {
            // Each byte enters at the top of the register; for the 8-bit CRC the shift is zero.
            crc = crc xor ((b.toInt() and 0xFF) shl (bits - 8))
            repeat(8) { crc = (if (crc and (1 shl (bits - 1)) != 0) (crc shl 1) xor poly else crc shl 1) and mask }
        }
        return crc
    }
}
