package com.zenrenix.ui.navigation

import android.net.Uri

object NavRoutes {
    const val ARTIST_ALBUMS = "artist_albums/{artistName}"
    const val ALBUM_SONGS = "album_songs/{albumName}"
    const val GENRE_SONGS = "genre_songs/{genreName}"
    const val PLAYLIST_DETAIL = "playlist/{playlistId}"
    const val QUEUE = "queue"
    const val SETTINGS = "settings"
    const val BOAT_MODE_CONFIG = "boat_mode_config"

    /**
     * Each builder must keep its pattern's prefix; artistAlbums("Abba") gives
     * "artist_albums/Abba", filling {artistName}. Names are encoded (navigation decodes them
     * again), so a "/" or "?" in a name can't break the route.
     */
    fun artistAlbums(artistName: String) = "artist_albums/${Uri.encode(artistName)}"
    fun albumSongs(albumName: String) = "album_songs/${Uri.encode(albumName)}"
    fun genreSongs(genreName: String) = "genre_songs/${Uri.encode(genreName)}"
    fun playlistDetail(playlistId: Long) = "playlist/$playlistId"
}
