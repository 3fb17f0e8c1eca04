package com.zenrenix.data.bpm

import android.util.Log
import androidx.annotation.VisibleForTesting
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Online BPM lookup using GetSongBPM API.
 */
@Singleton
class OnlineBpmLookup @Inject constructor(
    private val bpmSettingsStore: BpmSettingsStore
) {
    companion object {
        private const val TAG = "OnlineBpmLookup"
        private const val DEFAULT_BASE_URL = "https://api.getsongbpm.com"
        /**
         * Fixed value for every accepted online match, whatever its similarity score.
         */
        private const val ONLINE_CONFIDENCE = 0.9f
        /**
         * Minimum average of title and artist similarity; a result exactly at 0.8 is still
         * accepted.
         */
        private const val SIMILARITY_THRESHOLD = 0.8f
        private const val MIN_REQUEST_INTERVAL_MS = 1200L // Rate limiting: 1.2s between requests

        // Visible for testing - allows injecting custom base URL
        @VisibleForTesting
        internal var baseUrl: String = DEFAULT_BASE_URL

        // Visible for testing - allows injecting custom API key
        @VisibleForTesting
        internal var apiKey: String = ""
    }

    // Visible for testing - allows injecting custom HTTP client
    @VisibleForTesting
    internal var httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Starts at 0, so the first lookup never waits.
     */
    private var lastRequestTime: Long = 0

    /**
     * Lookup BPM for a song from the online GetSongBPM API.
     *
     * @param artist Artist name
     * @param title Song title
     * @return OnlineBpmResult with BPM and confidence, or null if not found
     */
    suspend fun lookupBpm(artist: String, title: String): OnlineBpmResult? = withContext(Dispatchers.IO) {
        // Check if API key is configured
        if (apiKey.isBlank()) {
            // These checks run before the rate limiter, so skipped lookups neither wait nor reset
            // the request timer.
            Log.w(TAG, "GetSongBPM API key not configured - skipping online lookup")
            return@withContext null
        }

        // Check if online lookup is enabled
        if (!bpmSettingsStore.isOnlineLookupEnabled()) {
            Log.d(TAG, "Online lookup disabled in settings")
            return@withContext null
        }

        // Check if artist is valid (not blank or unknown)
        val artistTrimmed = artist.trim()
        // Compared after trimming and ignoring case, so " UNKNOWN " is also rejected.
        if (artistTrimmed.isBlank() || 
            artistTrimmed.equals("Unknown", ignoreCase = true) ||
            artistTrimmed.equals("<unknown>", ignoreCase = true)) {
            Log.d(TAG, "Skipping lookup for blank/unknown artist")
            return@withContext null
        }

        // Rate limiting: ensure at least 1.2s between requests
        val now = System.currentTimeMillis()
        val timeSinceLastRequest = now - lastRequestTime
        if (timeSinceLastRequest < MIN_REQUEST_INTERVAL_MS) {
            // Example: last request 400 ms ago gives a delay of 1200 - 400 = 800 ms.
            val delayMs = MIN_REQUEST_INTERVAL_MS - timeSinceLastRequest
            Log.d(TAG, "Rate limiting: delaying ${delayMs}ms")
            delay(delayMs)
        }
        // Stamped before the search, so failed lookups count too. The details request follows with
        // no wait, so spacing applies between lookups, not between HTTP calls.
        lastRequestTime = System.currentTimeMillis()

        // Every failure ends as null, so callers cannot tell "not found" from an error.
        try {
            // Search for the song
            val songId = searchSong(artist, title)
            if (songId == null) {
                return@withContext null
            }

            // Get song details with BPM
            val bpm = getSongDetails(songId, artist, title)
            if (bpm == null) {
                return@withContext null
            }

            Log.d(TAG, "Successfully retrieved BPM: $bpm for '$title' by '$artist'")
            return@withContext OnlineBpmResult(
                bpm = bpm,
                confidence = ONLINE_CONFIDENCE
            )
        } catch (e: Exception) {
            Log.w(TAG, "Error during online BPM lookup: ${e.message}", e)
            return@withContext null
        }
    }

    /**
     * Search for a song using the GetSongBPM API.
     *
     * @return Song ID if found, null otherwise
     */
    private fun searchSong(artist: String, title: String): String? {
        try {
            val encodedTitle = URLEncoder.encode(title, "UTF-8")
            val encodedArtist = URLEncoder.encode(artist, "UTF-8")
            // URLEncoder turns spaces into '+', the same character that joins the song: and
            // artist: terms.
            val searchUrl = "$baseUrl/search/?api_key=$apiKey&type=both&lookup=song:$encodedTitle+artist:$encodedArtist"

            val request = Request.Builder()
                .url(searchUrl)
                .build()

            // use closes the response on every path, including the early returns below.
            httpClient.newCall(request).execute().use { response ->
                // Handle HTTP error codes gracefully
                when (response.code) {
                    // 403 and 404 are matched before the range check so each gets its own log
                    // message. 404 is logged at debug level as a normal miss.
                    403 -> {
                        Log.w(TAG, "API key invalid or rate limit exceeded (403)")
                        return null
                    }
                    404 -> {
                        Log.d(TAG, "Song not found (404)")
                        return null
                    }
                    !in 200..299 -> {
                        Log.w(TAG, "Search request failed with code: ${response.code}")
                        return null
                    }
                }

                val body = response.body?.string()
                if (body.isNullOrBlank()) {
                    Log.w(TAG, "Empty response body from search")
                    return null
                }

                val json = JSONObject(body)
                val searchArray = json.optJSONArray("search")

                if (searchArray == null || searchArray.length() == 0) {
                    Log.d(TAG, "No search results found")
                    return null
                }

                // Get the first result
                val firstResult = searchArray.getJSONObject(0)
                // optString gives "" for a missing id, which the blank check catches.
                val songId = firstResult.optString("id")

                if (songId.isBlank()) {
                    Log.w(TAG, "No song ID in search result")
                    return null
                }

                return songId
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error during song search: ${e.message}", e)
            return null
        }
    }

    /**
     * Get song details including BPM.
     *
     * @param songId The song ID from search
     * @param originalArtist Original artist name for similarity check
     * @param originalTitle Original song title for similarity check
     * @return BPM value if found and similarity is acceptable, null otherwise
     */
    private fun getSongDetails(songId: String, originalArtist: String, originalTitle: String): Int? {
        try {
            val songUrl = "$baseUrl/song/?api_key=$apiKey&id=$songId"

            val request = Request.Builder()
                .url(songUrl)
                .build()

            httpClient.newCall(request).execute().use { response ->
                // Handle HTTP error codes gracefully
                when (response.code) {
                    403 -> {
                        Log.w(TAG, "API key invalid or rate limit exceeded (403)")
                        return null
                    }
                    404 -> {
                        Log.d(TAG, "Song details not found (404)")
                        return null
                    }
                    !in 200..299 -> {
                        Log.w(TAG, "Song details request failed with code: ${response.code}")
                        return null
                    }
                }

                val body = response.body?.string()
                if (body.isNullOrBlank()) {
                    Log.w(TAG, "Empty response body from song details")
                    return null
                }

                val json = JSONObject(body)
                val songObject = json.optJSONObject("song")

                if (songObject == null) {
                    Log.w(TAG, "No song object in response")
                    return null
                }

                // Extract tempo
                val tempoString = songObject.optString("tempo")
                if (tempoString.isBlank()) {
                    Log.w(TAG, "No tempo field in song details")
                    return null
                }

                // Only whole numbers pass: "128" gives 128, while "128.5" gives null and is
                // rejected.
                val bpm = tempoString.toIntOrNull()
                if (bpm == null || bpm <= 0) {
                    Log.w(TAG, "Invalid tempo value: $tempoString")
                    return null
                }

                // Extract artist and title for similarity check
                val resultTitle = songObject.optString("song_title", "")
                val artistObject = songObject.optJSONObject("artist")
                // A missing artist object yields "", so artist similarity is 0 and the average can
                // reach at most 0.5, below the threshold.
                val resultArtist = artistObject?.optString("name", "") ?: ""

                // Check similarity with original query
                val titleSimilarity = similarity(originalTitle, resultTitle)
                val artistSimilarity = similarity(originalArtist, resultArtist)
                // Example: exact title (1.0) with artist 0.6 averages 0.8 and passes.
                val overallSimilarity = (titleSimilarity + artistSimilarity) / 2.0f

                if (overallSimilarity < SIMILARITY_THRESHOLD) {
                    Log.d(TAG, "Result similarity too low ($overallSimilarity): '$resultTitle' by '$resultArtist' vs '$originalTitle' by '$originalArtist'")
                    return null
                }

                Log.d(TAG, "Match confirmed (similarity: $overallSimilarity): '$resultTitle' by '$resultArtist'")
                return bpm
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error getting song details: ${e.message}", e)
            return null
        }
    }

    /**
     * Compute a simple similarity score between two strings.
     * Returns a value between 0.0 and 1.0.
     * 
     * Uses a simple case-insensitive character overlap metric.
     */
    private fun similarity(a: String, b: String): Float {
        // Normalize strings: lowercase and trim
        val aLower = a.lowercase().trim()
        val bLower = b.lowercase().trim()
        
        // Checked before the emptiness test, so two empty strings score 1.0.
        if (aLower == bLower) return 1.0f
        if (aLower.isEmpty() || bLower.isEmpty()) return 0.0f

        // Simple character overlap similarity
        val aChars = aLower.toSet()
        val bChars = bLower.toSet()
        val intersection = aChars.intersect(bChars).size
        val union = aChars.union(bChars).size

        // Both strings are non-empty here, so union is at least 1.
        return if (union > 0) intersection.toFloat() / union else 0.0f
    }
}
