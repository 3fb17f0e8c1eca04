package com.zenrenix.ui.navigation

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
     * "artist_albums/Abba", filling {artistName}.
     */
    fun artistAlbums(artistName: String) = "artist_albums/$artistName"
    fun albumSongs(albumName: String) = "album_songs/$albumName"
    fun genreSongs(genreName: String) = "genre_songs/$genreName"
    fun playlistDetail(playlistId: Long) = "playlist/$playlistId"
}
