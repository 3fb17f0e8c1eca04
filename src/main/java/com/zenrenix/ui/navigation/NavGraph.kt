/*
 * Wires the app's screens into Compose Navigation and draws the bottom bar that moves between the
 * top-level tabs. musikkNavGraph registers each route with its screen and passes the shared view
 * models straight through. Clicks become navigate calls with route strings built by NavRoutes.
 * BottomBarItems reads the current destination to decide which tab is highlighted.
 */
package com.zenrenix.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.zenrenix.ui.boatmode.config.BoatModeConfigScreen
import com.zenrenix.ui.player.PlayerViewModel
import com.zenrenix.ui.playlist.PlaylistViewModel
import com.zenrenix.ui.queue.QueueScreen
import com.zenrenix.ui.screen.BrowseViewModel
import com.zenrenix.ui.screen.albums.AlbumSongsScreen
import com.zenrenix.ui.screen.albums.AlbumsScreen
import com.zenrenix.ui.screen.artists.ArtistAlbumsScreen
import com.zenrenix.ui.screen.artists.ArtistsScreen
import com.zenrenix.ui.screen.genres.GenreSongsScreen
import com.zenrenix.ui.screen.genres.GenresScreen
import com.zenrenix.ui.screen.playlists.PlaylistDetailScreen
import com.zenrenix.ui.screen.playlists.PlaylistsScreen
import com.zenrenix.ui.screen.songs.SongScreen
import com.zenrenix.ui.settings.SettingsScreen

/**
 * Every destination of the app: the five tabs, then the screens they lead to.
 */
fun NavGraphBuilder.musikkNavGraph(
    browseViewModel: BrowseViewModel,
    navController: NavHostController,
    playlistViewModel: PlaylistViewModel,
    playerViewModel: PlayerViewModel,
) {
    // Shared by every detail screen. navigateUp pops one entry, so back returns to whichever
    // screen opened it.
    val onBack: () -> Unit = { navController.navigateUp() }
    // Reused by the Albums tab and the artist screen, so both open the same album route.
    val openAlbum: (String) -> Unit = { navController.navigate(NavRoutes.albumSongs(it)) }

    composable(BottomNavDestination.Artists.route) {
        ArtistsScreen(browseViewModel, onArtistClick = { navController.navigate(NavRoutes.artistAlbums(it)) })
    }
    composable(BottomNavDestination.Albums.route) {
        AlbumsScreen(browseViewModel, onAlbumClick = openAlbum)
    }
    composable(BottomNavDestination.Genres.route) {
        GenresScreen(browseViewModel, onGenreClick = { navController.navigate(NavRoutes.genreSongs(it)) })
    }
    composable(BottomNavDestination.Songs.route) {
        SongScreen(browseViewModel, playerViewModel, playlistViewModel)
    }
    composable(BottomNavDestination.Playlists.route) {
        PlaylistsScreen(playlistViewModel, onPlaylistClick = { navController.navigate(NavRoutes.playlistDetail(it)) })
    }
    // The artist, album and genre names are read from the route as strings. A missing one becomes
    // an empty name rather than null.
    composable(NavRoutes.ARTIST_ALBUMS) { entry ->
        ArtistAlbumsScreen(entry.arguments?.getString("artistName").orEmpty(), browseViewModel, openAlbum, onBack)
    }
    composable(NavRoutes.ALBUM_SONGS) { entry ->
        AlbumSongsScreen(entry.arguments?.getString("albumName").orEmpty(), browseViewModel, playerViewModel, playlistViewModel, onBack)
    }
    composable(NavRoutes.GENRE_SONGS) { entry ->
        GenreSongsScreen(entry.arguments?.getString("genreName").orEmpty(), browseViewModel, playerViewModel, playlistViewModel, onBack)
    }
    // Only this route declares a typed argument, read as a Long. A missing id falls back to 0L.
    composable(
        NavRoutes.PLAYLIST_DETAIL,
        arguments = listOf(navArgument("playlistId") { type = NavType.LongType }),
    ) { entry ->
        PlaylistDetailScreen(entry.arguments?.getLong("playlistId") ?: 0L, playlistViewModel, playerViewModel, onBack)
    }
    // QueueScreen gets only onBack and takes its view model from Hilt through its default
    // parameter.
    composable(NavRoutes.QUEUE) { QueueScreen(onBack = onBack) }
    composable(NavRoutes.SETTINGS) { SettingsScreen(onBack = onBack) }
    composable(NavRoutes.BOAT_MODE_CONFIG) { BoatModeConfigScreen(onBack = onBack) }
}

/**
 * One item per tab. Switching tabs pops back to the start tab and keeps each tab's own back
 * stack, so returning to a tab shows where the user left it.
 */
@Composable
fun RowScope.BottomBarItems(currentDestination: NavDestination?, navController: NavHostController) {
    // entries follows the enum's declaration order, which sets the tab order from left to right.
    BottomNavDestination.entries.forEach { dest ->
        NavigationBarItem(
            selected = currentDestination?.hierarchy?.any { it.route == dest.route } == true,
            onClick = {
                navController.navigate(dest.route) {
                    // Popping to the start destination keeps the back stack from growing with each
                    // tab switch. saveState stores what was popped, so it can be restored later.
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    // Reselecting the current tab does not stack a second copy of it.
                    launchSingleTop = true
                    // Brings back the stack saved when this tab was last left. After Artists, then
                    // an artist's albums, then the Albums tab, tapping Artists returns to that
                    // artist's albums.
                    restoreState = true
                }
            },
            icon = { Icon(dest.icon, contentDescription = null) },
            label = { Text(stringResource(dest.labelRes)) },
        )
    }
}
