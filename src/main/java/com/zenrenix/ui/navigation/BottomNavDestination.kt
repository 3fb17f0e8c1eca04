/*
 * Defines the fixed set of bottom-bar tabs, each pairing a route string with a label string
 * resource and a filled Material icon.
 */
package com.zenrenix.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.ui.graphics.vector.ImageVector

import com.zenrenix.R

/**
 * Sealed, so a `when` over these tabs can cover every case without an else branch.
 */
sealed class BottomNavDestination(
    val route: String,
    @StringRes val labelRes: Int,
    val icon: ImageVector,
) {
    data object Artists : BottomNavDestination("artists", R.string.tab_artists, Icons.Filled.Person)
    data object Albums : BottomNavDestination("albums", R.string.tab_albums, Icons.Filled.Album)
    data object Genres : BottomNavDestination("genres", R.string.tab_genres, Icons.Filled.Category)
    data object Songs : BottomNavDestination("songs", R.string.tab_songs, Icons.Filled.MusicNote)
    data object Playlists : BottomNavDestination(
        "playlists",
        R.string.tab_playlists,
        Icons.Filled.PlaylistPlay,
    )

    companion object {
        /**
         * Built by hand, so a new tab object is left out of this list until it is added here, and
         * callers get the tabs in this order.
         */
        val entries = listOf(Artists, Albums, Genres, Songs, Playlists)
    }
}
