/*
 * Reads audio tags with jaudiotagger on the IO dispatcher for songs picked by SongDao and writes
 * BPM, contributing artist and ReplayGain values back through the DAO. Each of the two public
 * scans resolves a song path through FileAccessStrategy, reads the tag, converts gain strings with
 * the private helpers, and catches errors per song so one bad file does not end the loop. Both
 * return ExtendedScanResult built from three counts in this order: songs selected, songs updated,
 * songs failed.
 */
package com.zenrenix.data.scanner

import android.util.Log
import com.zenrenix.data.local.dao.SongDao
import com.zenrenix.data.local.entity.BpmSource
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.audio.exceptions.CannotReadException
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.Tag
import org.jaudiotagger.tag.TagException

/**
 * Scans BPM, contributing artist, and ReplayGain metadata for songs where bpmSource=NONE.
 */
@Singleton
class ExtendedMetadataScanner @Inject constructor(
    private val songDao: SongDao,
    private val fileAccessStrategy: FileAccessStrategy
) {
    companion object {
        private const val TAG = "ExtendedMetadataScanner"
    }

    /**
     * Fills BPM, contributing artist and ReplayGain for songs the DAO returns as bpmSource NONE. A
     * song with no tag is neither updated nor failed, so the selected count can exceed updated
     * plus failed.
     */
    suspend fun scanUntaggedSongs(): ExtendedScanResult = withContext(Dispatchers.IO) {
        val untaggedSongs = songDao.getSongsWithBpmSourceNone()

        if (untaggedSongs.isEmpty()) {
            Log.d(TAG, "No songs with bpmSource=NONE, skipping extended scan")
            // An empty selection returns all-zero counts without touching any file.
            return@withContext ExtendedScanResult(0, 0, 0)
        }

        Log.d(TAG, "Starting extended metadata scan for ${untaggedSongs.size} songs")
        var updatedCount = 0
        var failedCount = 0

        for (song in untaggedSongs) {
            try {
                val file = fileAccessStrategy.getReadableFile(song.filePath)
                // A null from the strategy means the path could not be turned into a readable
                // file; the song counts as failed and the loop goes on.
                if (file == null) {
                    Log.w(TAG, "File not readable: songId=${song.id}, path=${song.filePath}")
                    failedCount++
                    continue
                }

                val audioFile = AudioFileIO.read(file)
                val tag = audioFile.tag
                // A missing tag is skipped silently rather than counted as a failure.
                if (tag == null) {
                    Log.d(TAG, "No tag found for songId=${song.id}")
                    continue
                }

                // Only whole numbers parse: "128" gives 128, while "128.0" or a blank value gives
                // null and the BPM is treated as absent.
                val bpm = tag.getFirst(FieldKey.BPM)?.toIntOrNull()
                // A blank ARTISTS value counts as absent, so it never triggers a write on its own.
                val contributingArtist = tag.getFirst(FieldKey.ARTISTS)?.takeIf { it.isNotBlank() }
                val trackGain = readReplayGainValue(tag, "REPLAYGAIN_TRACK_GAIN")
                val albumGain = readReplayGainValue(tag, "REPLAYGAIN_ALBUM_GAIN")

                // Update BPM and contributing artist if found
                if (bpm != null || contributingArtist != null) {
                    // When only an artist is found, bpmSource is written as NONE, leaving the song
                    // in its untagged state.
                    val newBpmSource = if (bpm != null) BpmSource.TAG else BpmSource.NONE
                    songDao.updateExtendedMetadata(
                        songId = song.id,
                        bpm = bpm,
                        bpmSource = newBpmSource,
                        contributingArtist = contributingArtist
                    )
                    // The updated count covers only the BPM and artist write; a song that gets
                    // only ReplayGain is not counted here.
                    updatedCount++
                    Log.d(TAG, "Updated songId=${song.id}: bpm=$bpm, contributingArtist=$contributingArtist")
                }

                // Update ReplayGain if found (independent of BPM/contributing artist)
                if (trackGain != null || albumGain != null) {
                    // Either gain may be null here; both values go to the DAO together once at
                    // least one was found.
                    songDao.updateReplayGain(song.id, trackGain, albumGain)
                    Log.d(TAG, "Updated ReplayGain songId=${song.id}: track=$trackGain, album=$albumGain")
                }
            } catch (e: CannotReadException) {
                // The catches run from the most specific jaudiotagger and IO errors to the general
                // one; each counts the song as failed and the loop moves on to the next song.
                Log.e(TAG, "Cannot read audio file: songId=${song.id}, path=${song.filePath}", e)
                failedCount++
            } catch (e: TagException) {
                Log.e(TAG, "Tag error: songId=${song.id}, path=${song.filePath}", e)
                failedCount++
            } catch (e: IOException) {
                Log.e(TAG, "IO error: songId=${song.id}, path=${song.filePath}", e)
                failedCount++
            } catch (e: Exception) {
                // Catch-all to prevent one corrupted file from stopping the entire scan
                Log.e(TAG, "Unexpected error: songId=${song.id}, path=${song.filePath}", e)
                failedCount++
            }
        }

        Log.d(TAG, "Extended scan complete: scanned=${untaggedSongs.size}, updated=$updatedCount, failed=$failedCount")
        // The selected count is the size of the whole list, including skipped and failed songs.
        ExtendedScanResult(untaggedSongs.size, updatedCount, failedCount)
    }

    /**
     * Scans songs without ReplayGain data for ReplayGain tags,
     * regardless of their bpmSource value.
     */
    suspend fun scanReplayGainTags(): ExtendedScanResult = withContext(Dispatchers.IO) {
        // Selects songs by missing ReplayGain only, so this also reaches songs whose BPM came from
        // a tag. Here the updated count does track ReplayGain writes.
        val songsWithoutReplayGain = songDao.getSongsWithoutReplayGain()

        if (songsWithoutReplayGain.isEmpty()) {
            Log.d(TAG, "No songs without ReplayGain data, skipping scan")
            return@withContext ExtendedScanResult(0, 0, 0)
        }

        Log.d(TAG, "Scanning ReplayGain tags for ${songsWithoutReplayGain.size} songs")
        var updatedCount = 0
        var failedCount = 0

        for (song in songsWithoutReplayGain) {
            try {
                val file = fileAccessStrategy.getReadableFile(song.filePath)
                if (file == null) {
                    failedCount++
                    continue
                }

                val audioFile = AudioFileIO.read(file)
                // No tag skips the song without counting it as failed, as in the other scan.
                val tag = audioFile.tag ?: continue

                val trackGain = readReplayGainValue(tag, "REPLAYGAIN_TRACK_GAIN")
                val albumGain = readReplayGainValue(tag, "REPLAYGAIN_ALBUM_GAIN")

                if (trackGain != null || albumGain != null) {
                    songDao.updateReplayGain(song.id, trackGain, albumGain)
                    updatedCount++
                    Log.d(TAG, "ReplayGain songId=${song.id}: track=$trackGain, album=$albumGain")
                }
            } catch (e: CannotReadException) {
                // Read, tag and IO failures are counted but not logged here; only the general
                // catch below logs.
                failedCount++
            } catch (e: TagException) {
                failedCount++
            } catch (e: IOException) {
                failedCount++
            } catch (e: Exception) {
                Log.e(TAG, "ReplayGain scan error: songId=${song.id}", e)
                failedCount++
            }
        }

        Log.d(TAG, "ReplayGain scan complete: scanned=${songsWithoutReplayGain.size}, updated=$updatedCount, failed=$failedCount")
        ExtendedScanResult(songsWithoutReplayGain.size, updatedCount, failedCount)
    }

    /**
     * Reads a ReplayGain tag value from an audio file tag.
     * Returns the dB value as Float (the numeric part only), or null if not present or blank.
     */
    private fun readReplayGainValue(tag: Tag, fieldName: String): Float? {
        // Absent and blank fields both return null before parsing, so an empty string never
        // reaches the float conversion.
        val value = tag.getFirst(fieldName)?.takeIf { it.isNotBlank() } ?: return null
        return parseReplayGainDb(value)
    }

    /**
     * Parses a ReplayGain value string (e.g. "-6.50 dB") to a Float.
     * Handles various formats: "-6.50 dB", "-6.50dB", "-6,50 dB", "-6,50dB"
     */
    private fun parseReplayGainDb(value: String): Float? {
        // Remove "dB" case-insensitively, also handle comma decimal separator
        val cleaned = value
            .replace("dB", "", ignoreCase = true)
            .replace(",", ".")
            .trim()
        // Example: "-6,50dB" loses "dB" to become "-6,50", then "-6.50", and parses to -6.5; text
        // that still is not a number after cleaning gives null.
        return cleaned.toFloatOrNull()
    }
}
