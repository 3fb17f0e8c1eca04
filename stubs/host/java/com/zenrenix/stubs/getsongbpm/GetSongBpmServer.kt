/*
 * Stand-in for the GetSongBPM web API (api.getsongbpm.com), which can't be reached here: a small
 * JDK HTTP server on 127.0.0.1 that searches its own song list by title and artist and serves
 * song details by id in the API's JSON shape. Point OnlineBpmLookup.baseUrl at [baseUrl] and
 * OnlineBpmLookup.apiKey at [apiKey]. Used by the tests and the start command.
 */
package com.zenrenix.stubs.getsongbpm

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class GetSongBpmServer(val apiKey: String = "stand-in-key") : AutoCloseable {

    data class Song(val id: String, val title: String, val artist: String, val tempo: Int)

    /**
     * Port 0 takes any free port, so each server has its own baseUrl, on plain http where the real
     * API uses https.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/search/") { answer(it) { q -> search(q) } }
        createContext("/song/") { answer(it) { q -> details(q["id"]) } }
        start()
    }

    val baseUrl = "http://127.0.0.1:${server.address.port}"

    /** Songs whose title and artist both contain the looked-up ones, ignoring case. */
    private fun search(q: Map<String, String>): Pair<Int, String> {
        val match = LOOKUP.matchEntire(q["lookup"].orEmpty().trim())
            ?: return 400 to JSONObject().put("error", "bad lookup").toString()
        val (title, artist) = match.destructured
        val found = SONGS.filter {
            it.title.contains(title.trim(), ignoreCase = true) && it.artist.contains(artist.trim(), ignoreCase = true)
        }
        // The API answers a miss with an error object instead of a list.
        if (found.isEmpty()) return 200 to JSONObject().put("search", JSONObject().put("error", "no result")).toString()
        val list = JSONArray(found.map { JSONObject().put("id", it.id).put("title", it.title) })
        return 200 to JSONObject().put("search", list).toString()
    }

    private fun details(id: String?): Pair<Int, String> {
        val song = SONGS.firstOrNull { it.id == id } ?: return 404 to JSONObject().put("error", "not found").toString()
        // A song carries only id, title, tempo and the artist's name here; the real song object
        // also has fields such as its key and time signature.
        return 200 to JSONObject().put("song", JSONObject()
            .put("id", song.id).put("song_title", song.title).put("tempo", song.tempo.toString())
            .put("artist", JSONObject().put("name", song.artist))).toString()
    }

    private fun answer(exchange: HttpExchange, handle: (Map<String, String>) -> Pair<Int, String>) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val (code, body) = if (query["api_key"] != apiKey) 403 to JSONObject().put("error", "invalid api key").toString()
        else handle(query)
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    companion object {
        private val LOOKUP = Regex("song:(.*) artist:(.*)")

        val SONGS = listOf(
            Song("k7Qm2", "Nordlys over fjorden", "Fjellgutane", 128),
            Song("Xz81p", "Båtvise", "Havblikk", 96),
            Song("Lp03r", "Sommarnatt", "Kari og Kjetil", 112),
            Song("Wd55t", "Fjorden", "Fjordingane", 140),
        )
    }
}
