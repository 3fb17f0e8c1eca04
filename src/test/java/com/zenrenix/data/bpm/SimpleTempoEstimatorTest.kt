/*
 * Feeds SimpleTempoEstimator synthetic click tracks from clickTrack and checks the tempo it
 * reports and when it gives up. clickTrack puts a short decaying 1 kHz burst at the start of each
 * beat period over small noise. The noise comes from a seeded generator, so every run gets the
 * same samples.
 */
package com.zenrenix.data.bpm

import java.util.Random
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.sin
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

// java.util.Random: kotlin.random would probe android.os.Build outside Robolectric.
/** Decaying 1 kHz clicks at [bpm] over light noise, mono samples at [rate] Hz. */
internal fun clickTrack(bpm: Double, seconds: Double, rate: Int = 44100): FloatArray {
    // Fixed seed: the same noise, and so the same estimate, on every run.
    val noise = Random(7)
    // Samples per beat, kept fractional: at 137 BPM and 44100 Hz, 60*44100/137 ≈ 19313.1.
    val period = 60.0 * rate / bpm
    return FloatArray((seconds * rate).toInt()) { i ->
        val t = (i % period) / rate
        // Only the first 30 ms of each beat sounds; by then exp(-0.03*150) ≈ 0.011 of the 0.8 peak
        // remains.
        val click = if (t < 0.03) 0.8 * exp(-t * 150) * sin(2 * PI * 1000 * t) else 0.0
        (click + 0.04 * noise.nextDouble() - 0.02).toFloat()
    }
}

class SimpleTempoEstimatorTest {
    private val estimator = SimpleTempoEstimator()

    @Test
    fun findsTempoOfClicksWhoseDoubleBeatAlsoFitsTheRange() {
        val result = estimator.estimateBpm(clickTrack(137.0, 30.0))!!
        assertTrue("bpm ${result.bpm}", abs(result.bpm - 137) <= 1)
        // Besides the tempo within ±1 BPM, the confidence must land in 0.3..1.
        assertTrue("confidence ${result.confidence}", result.confidence in 0.3f..1f)
    }

    @Test
    fun silenceAndTooShortAudioGiveNoTempo() {
        // 30 s of zeros: no beats at all.
        assertNull(estimator.estimateBpm(FloatArray(44100 * 30)))
        // Real clicks, but only 3 s of them.
        assertNull(estimator.estimateBpm(clickTrack(120.0, 3.0)))
    }
}
