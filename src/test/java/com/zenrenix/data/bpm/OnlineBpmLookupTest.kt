/*
 * Checks OnlineBpmLookup against a local GetSongBpmServer stub by pointing the shared
 * OnlineBpmLookup.baseUrl and apiKey at the stub. Those two values are read through the class, not
 * the instance, so they persist across tests. Every test therefore goes through pointAt, and
 * tearDown puts the captured defaults back and closes the stub. Each lookupBpm call runs under
 * runBlocking and yields either an OnlineBpmResult or null.
 */
package com.zenrenix.data.bpm

import androidx.test.core.app.ApplicationProvider
import com.zenrenix.stubs.getsongbpm.GetSongBpmServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnlineBpmLookupTest {
    private val lookup = OnlineBpmLookup(BpmSettingsStore(ApplicationProvider.getApplicationContext()))
    /**
     * Captured when the test instance is built, before any test changes them, so tearDown can
     * restore them.
     */
    private val defaultUrl = OnlineBpmLookup.baseUrl
    private val defaultKey = OnlineBpmLookup.apiKey
    private var server: GetSongBpmServer? = null

    /**
     * Records the stub so tearDown can close it. The key defaults to the one the stub accepts, and
     * passing a different key tests rejection.
     */
    private fun pointAt(server: GetSongBpmServer, key: String = server.apiKey) {
        this.server = server
        OnlineBpmLookup.baseUrl = server.baseUrl
        OnlineBpmLookup.apiKey = key
    }

    @After
    fun tearDown() {
        OnlineBpmLookup.baseUrl = defaultUrl
        OnlineBpmLookup.apiKey = defaultKey
        // Null when a test never called pointAt.
        server?.close()
    }

    @Test
    fun acceptsTheFoundSongOnlyWhenTitleAndArtistAverageAtLeastPointEight() = runBlocking {
        pointAt(GetSongBpmServer())
        // Same title, artist "fjord" vs "fjordingane" scores 0.5: average 0.75.
        assertNull(lookup.lookupBpm(artist = "Fjord", title = "Fjorden"))
        // "fjordingan" scores 0.9: average 0.95.
        assertEquals(OnlineBpmResult(140, 0.9f), lookup.lookupBpm(artist = "Fjordingan", title = "Fjorden"))
    }

    @Test
    fun givesNothingForBlankKeyWrongKeyAndUnknownPath() = runBlocking {
        // The server takes a blank key, so only the lookup's own check stops this one.
        pointAt(GetSongBpmServer(apiKey = ""))
        assertNull(lookup.lookupBpm(artist = "Havblikk", title = "Båtvise"))
        // Closed by hand because the next pointAt overwrites the field, and tearDown only closes
        // the stub held last.
        server!!.close()
        // A fresh stub, but with a key it doesn't accept.
        pointAt(GetSongBpmServer(), key = "feil-nokkel")
        assertNull(lookup.lookupBpm(artist = "Havblikk", title = "Båtvise")) // 403
        // Same stub and its own key, but under a /v2 prefix that this test expects to answer 404.
        OnlineBpmLookup.apiKey = server!!.apiKey
        OnlineBpmLookup.baseUrl = server!!.baseUrl + "/v2"
        assertNull(lookup.lookupBpm(artist = "Havblikk", title = "Båtvise")) // 404
    }
}
