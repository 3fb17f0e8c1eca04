/*
 * Cuts the samples into 256-sample frames and takes each frame's mean energy, keeping only the
 * rises in energy as an onset curve. It then autocorrelates that curve over the lags for 60 to 200
 * BPM. The strongest lag is tested against half its length to avoid picking a doubled period,
 * refined with a parabola and turned into a BPM with a confidence.
 */
package com.zenrenix.data.bpm

import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * Tempo from the autocorrelation of an onset envelope (rise in frame energy). Samples are taken
 * to be mono at 44100 Hz.
 */
class SimpleTempoEstimator @Inject constructor() {

    /**
     * Null for silence or less than [MIN_SECONDS] of audio. Confidence is the envelope's
     * autocorrelation at the beat period relative to that at lag 0.
     */
    fun estimateBpm(samples: FloatArray): EstimatorResult? {
        if (samples.size < SAMPLE_RATE * MIN_SECONDS) return null
        // Trailing samples that don't fill a whole frame are dropped; one frame lasts 256 / 44100
        // ≈ 5.8 ms.
        val energy = DoubleArray(samples.size / HOP) { f ->
            var sum = 0.0
            for (i in f * HOP until (f + 1) * HOP) sum += samples[i] * samples[i]
            sum / HOP
        }
        if (energy.max() < SILENCE) return null
        val onset = DoubleArray(energy.size) { f -> if (f == 0) 0.0 else maxOf(0.0, energy[f] - energy[f - 1]) }
        val mean = onset.average()
        for (f in onset.indices) onset[f] -= mean

        fun corr(lag: Int): Double {
            var sum = 0.0
            for (f in 0 until onset.size - lag) sum += onset[f] * onset[f + lag]
            return sum / (onset.size - lag)
        }
        val zero = corr(0)
        if (zero <= 0.0) return null
        val minLag = lagOf(MAX_BPM)
        // Lags run from lagOf(200) = 52 to lagOf(60) = 172 frames; scores is filled from 51 to 173
        // so both parabola neighbours of any peak exist.
        val scores = DoubleArray(lagOf(MIN_BPM) + 2) { if (it >= minLag - 1) corr(it) else 0.0 }
        var best = (minLag..lagOf(MIN_BPM)).maxBy { scores[it] }
        // A beat period also peaks at its multiples: prefer half the lag while it holds as strong.
        while (best / 2 - 1 >= minLag) {
            val half = (best / 2 - 1..best / 2 + 1).maxBy { scores[it] }
            if (scores[half] <= 0.5 * scores[best]) break
            best = half
        }
        // Parabolic interpolation around the peak refines the lag below one frame.
        val (a, b, c) = Triple(scores[best - 1], scores[best], scores[best + 1])
        val shift = if (a - 2 * b + c < 0) 0.5 * (a - c) / (a - 2 * b + c) else 0.0
        // Lag 86 with no shift gives 60 * 44100 / (256 * 86) ≈ 120.2, which rounds to 120.
        val bpm = 60.0 * SAMPLE_RATE / (HOP * (best + shift))
        return EstimatorResult(bpm.roundToInt(), (b / zero).coerceIn(0.0, 1.0).toFloat())
    }

    private fun lagOf(bpm: Double): Int = (60.0 * SAMPLE_RATE / HOP / bpm).roundToInt()

    companion object {
        private const val SAMPLE_RATE = 44100
        private const val HOP = 256
        private const val MIN_SECONDS = 5
        private const val MIN_BPM = 60.0
        private const val MAX_BPM = 200.0
        private const val SILENCE = 1e-8
    }
}
