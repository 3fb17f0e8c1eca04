/*
 * Drives a MediaExtractor and a MediaCodec decoder in one synchronous loop that feeds compressed
 * samples from the first audio track in and drains decoded PCM out. Each drained buffer is
 * averaged across channels into a float array that grows as needed. After the loop the frame count
 * is cut to a minute and, at any rate other than 44100 Hz, interpolated onto the 44100 Hz grid.
 * The extractor and codec are released on every path, and every failure returns null.
 */
package com.zenrenix.data.bpm

import android.content.Context
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.nio.ByteOrder
import javax.inject.Inject

/**
 * Decodes the start of an audio file to mono float samples in [-1, 1] at 44100 Hz.
 */
class AudioDecoder @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * The first minute of the file's first audio track, channels mixed down and other sample rates
     * resampled linearly. Null when the file can't be read or decoded.
     */
    fun decodeFirstMinute(contentUri: String): FloatArray? {
        // Created before the try so finally can release it; codec stays null until a decoder
        // exists, so finally only touches a codec that was created.
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(context, Uri.parse(contentUri), null)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return null
            val format = extractor.getTrackFormat(track)
            extractor.selectTrack(track)
            val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec = decoder
            decoder.configure(format, null, null, 0)
            decoder.start()

            // These start from the track format but are replaced when the decoder reports its
            // output format, because decoded PCM can differ from what the container declares.
            var rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            var isFloat = false
            // Starts with room for four seconds at 44100 Hz and grows by doubling.
            var mono = FloatArray(TARGET_RATE * 4)
            var frames = 0
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            // Stops at end of stream or once a minute of frames at the output rate is in.
            while (frames < rate * SECONDS) {
                if (!inputDone) {
                    val inIndex = decoder.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(inIndex)!!, 0)
                        inputDone = size < 0
                        // Past the last sample the size and the sample time are negative, so both
                        // are clamped to 0 and the empty buffer carries only the end-of-stream
                        // flag.
                        decoder.queueInputBuffer(inIndex, 0, maxOf(size, 0), maxOf(extractor.sampleTime, 0L),
                            if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                        if (!inputDone) extractor.advance()
                    }
                }
                val outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val out = decoder.outputFormat
                    rate = out.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = out.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    isFloat = out.containsKey(MediaFormat.KEY_PCM_ENCODING) &&
                        out.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT
                } else if (outIndex >= 0) {
                    val buf = decoder.getOutputBuffer(outIndex)!!.order(ByteOrder.nativeOrder())
                    buf.position(info.offset).limit(info.offset + info.size)
                    // A frame takes 4 bytes per channel for float PCM or 2 for 16-bit PCM: a
                    // 4096-byte 16-bit stereo buffer gives 4096 / 2 / 2 = 1024 frames.
                    val count = info.size / (if (isFloat) 4 else 2) / channels
                    if (frames + count > mono.size) mono = mono.copyOf(maxOf(mono.size * 2, frames + count))
                    repeat(count) {
                        var sum = 0f
                        // Dividing a 16-bit sample by 32768 maps it into [-1, 1); the average is
                        // clamped because float PCM can exceed full scale.
                        repeat(channels) { sum += if (isFloat) buf.float else buf.short / 32768f }
                        mono[frames++] = (sum / channels).coerceIn(-1f, 1f)
                    }
                    decoder.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
            if (frames == 0) return null
            // The last buffer can overshoot the minute, so the count is cut to exactly rate * 60
            // frames.
            frames = minOf(frames, rate * SECONDS)
            if (rate == TARGET_RATE) return mono.copyOf(frames)
            // Linear interpolation between the two nearest source frames.
            val step = rate.toDouble() / TARGET_RATE
            // At 48000 Hz the step is 48000 / 44100 ≈ 1.088, so 2,880,000 frames give 2,646,000
            // outputs; output 1 sits at 1.088, between frames 1 and 2 with weight 0.088 on frame
            // 2.
            return FloatArray((frames / step).toInt()) { i ->
                val pos = i * step
                val j = pos.toInt()
                val next = mono[minOf(j + 1, frames - 1)]
                mono[j] + (next - mono[j]) * (pos - j).toFloat()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Cannot decode $contentUri: ${e.message}")
            return null
        } finally {
            // Each codec call is wrapped so that an exception from stop still lets the codec and
            // the extractor be released.
            runCatching { codec?.stop() }
            runCatching { codec?.release() }
            extractor.release()
        }
    }

    companion object {
        private const val TAG = "AudioDecoder"
        private const val TARGET_RATE = 44100
        private const val SECONDS = 60
        private const val TIMEOUT_US = 10_000L
    }
}
