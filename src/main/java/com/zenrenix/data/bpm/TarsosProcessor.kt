/*
 * Estimates tempo from mono float audio by running it through TarsosDSP onset detection and
 * BeatRoot beat tracking, then turning the collected beat times into a BPM value and a confidence
 * score. detectBpm drives the pipeline: samples become 16-bit PCM, a dispatcher feeds them to the
 * onset detector, and after the stream ends the tracked beat times go through beatsToBpm and then
 * normalizeBpm. Each helper returns null when it cannot produce a finite, positive result, and
 * that null is passed back to the caller.
 */
package com.zenrenix.data.bpm

import be.tarsos.dsp.AudioDispatcher
import be.tarsos.dsp.AudioEvent
import be.tarsos.dsp.AudioProcessor
import be.tarsos.dsp.beatroot.BeatRootOnsetEventHandler
import be.tarsos.dsp.io.TarsosDSPAudioFormat
import be.tarsos.dsp.io.UniversalAudioInputStream
import be.tarsos.dsp.onsets.ComplexOnsetDetector
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class TarsosProcessor @Inject constructor() {
    
    /**
     * The samples are read as 44.1 kHz mono and are not resampled here. The work runs on the
     * Default dispatcher because dispatcher.run() is a blocking loop.
     */
    suspend fun detectBpm(samples: FloatArray): TarsosResult? = withContext(Dispatchers.Default) {
        if (samples.isEmpty()) return@withContext null
        
        val pcmData = toPcm16Bit(samples)
        val format = TarsosDSPAudioFormat(TARGET_SAMPLE_RATE, 16, 1, true, false)
        val inputStream = ByteArrayInputStream(pcmData)
        val audioInputStream = UniversalAudioInputStream(inputStream, format)
        
        val dispatcher = AudioDispatcher(audioInputStream, BUFFER_SIZE, OVERLAP)
        val handler = BeatRootOnsetEventHandler()
        val detector = ComplexOnsetDetector(BUFFER_SIZE, 0.3, 0.03, -70.0)
        detector.setHandler(handler)
        
        val beatTimes = mutableListOf<Double>()
        dispatcher.addAudioProcessor(detector)
        // This processor passes every buffer through unchanged. It exists to call trackBeats once
        // the stream has finished, when the handler holds every onset.
        dispatcher.addAudioProcessor(object : AudioProcessor {
            override fun process(audioEvent: AudioEvent): Boolean = true
            override fun processingFinished() {
                handler.trackBeats { time, _ -> beatTimes.add(time) }
            }
        })
        
        dispatcher.run()
        val result = beatsToBpm(beatTimes) ?: return@withContext null
        normalizeBpm(result)
    }
    
    internal fun beatsToBpm(beatTimes: List<Double>): TarsosResult? {
        if (beatTimes.size < 2) {
            return null
        }
        
        // Gaps of 0.1 s or less are discarded, which means anything above 600 BPM is dropped.
        val intervals = beatTimes.sorted().zipWithNext { a, b -> b - a }.filter { it > 0.1 }
        if (intervals.isEmpty()) {
            return null
        }
        
        val sortedIntervals = intervals.sorted()
        val medianInterval = if (sortedIntervals.size % 2 == 0) {
            val mid = sortedIntervals.size / 2
            (sortedIntervals[mid - 1] + sortedIntervals[mid]) / 2.0
        } else {
            sortedIntervals[sortedIntervals.size / 2]
        }
        
        // Drop outliers that lie more than 30% away from the median interval
        val filteredIntervals = intervals.filter { interval ->
            interval >= medianInterval * 0.7 && interval <= medianInterval * 1.3
        }
        
        if (filteredIntervals.isEmpty()) {
            return null
        }
        
        // For example, intervals 0.5, 0.5 and 2.0 give a median of 0.5, so 2.0 is dropped, the
        // average is 0.5 and the tempo is 120 BPM.
        val avgInterval = filteredIntervals.average()
        if (avgInterval.isInfinite() || avgInterval.isNaN() || avgInterval <= 0) {
            return null
        }
        val rawBpm = 60.0 / avgInterval
        if (rawBpm.isInfinite() || rawBpm.isNaN()) {
            return null
        }
        
        val stdDev = calculateStdDev(filteredIntervals, avgInterval)
        // Confidence is one minus the coefficient of variation, so perfectly even beats give 1.0.
        val confidence = (1.0 - (stdDev / avgInterval)).coerceIn(0.0, 1.0).toFloat()
        
        return TarsosResult(rawBpm.roundToInt(), confidence)
    }
    
    private fun calculateStdDev(values: List<Double>, mean: Double): Double {
        if (values.isEmpty()) return 0.0
        val variance = values.map { (it - mean) * (it - mean) }.average()
        return sqrt(variance)
    }
    
    internal fun normalizeBpm(result: TarsosResult): TarsosResult? {
        var bpm = result.bpm.toDouble()
        if (bpm.isInfinite() || bpm.isNaN() || bpm <= 0) {
            return null
        }
        
        // Tempo is doubled or halved by octaves into the 30–300 range, for example 20 becomes 40,
        // and 700 becomes 350 and then 175.
        while (bpm < MIN_BPM) {
            bpm *= 2
        }
        while (bpm > MAX_BPM) {
            bpm /= 2
        }
        
        if (bpm.isInfinite() || bpm.isNaN()) {
            return null
        }
        
        bpm = bpm.coerceIn(MIN_BPM, MAX_BPM)
        return TarsosResult(bpm.roundToInt(), result.confidence)
    }
    
    internal fun toPcm16Bit(samples: FloatArray): ByteArray {
        val pcm = ByteArray(samples.size * 2)
        val buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN)
        for (sample in samples) {
            // Samples are clamped to ±1 and then scaled, so 0.5 becomes 16384 and 2.0 becomes
            // 32767.
            buffer.putShort((sample.coerceIn(-1f, 1f) * Short.MAX_VALUE).roundToInt().toShort())
        }
        return pcm
    }
    
    companion object {
        private const val TARGET_SAMPLE_RATE = 44100f
        private const val BUFFER_SIZE = 1024
        private const val OVERLAP = 512
        private const val MIN_BPM = 30.0
        private const val MAX_BPM = 300.0
    }
}
