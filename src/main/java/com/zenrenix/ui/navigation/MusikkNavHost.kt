/*
 * Builds the app's root screen: one Scaffold whose top and bottom bars appear only on top-level
 * destinations, a NavHost filled by musikkNavGraph, a boat-mode permission dialog, and a
 * full-screen player overlay. Four Hilt view models are obtained once here and passed down, so the
 * graph's destinations and the overlay work on the same player and playlist instances. Boat-mode
 * flows feed both the top-bar chip and the player screen. Two effects collect one-shot boat-mode
 * events and turn them into snackbar messages and playback changes.
 */
package com.zenrenix.ui.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.zenrenix.R
import com.zenrenix.ui.boatmode.BoatModeChip
import com.zenrenix.ui.boatmode.BoatModeViewModel
import com.zenrenix.ui.components.MiniPlayer
import com.zenrenix.ui.components.MusikkTopBar
import com.zenrenix.ui.permissions.rememberLocationPermissionFlow
import com.zenrenix.ui.player.NowPlayingScreen
import com.zenrenix.ui.player.PlayerViewModel
import com.zenrenix.ui.playlist.PlaylistViewModel
import com.zenrenix.ui.screen.BrowseViewModel
import kotlinx.coroutines.flow.collectLatest

@Composable
fun MusikkNavHost() {
    val navController = rememberNavController()
    val browseViewModel: BrowseViewModel = hiltViewModel()
    val playerViewModel: PlayerViewModel = hiltViewModel()
    val playlistViewModel: PlaylistViewModel = hiltViewModel()
    val boatModeViewModel: BoatModeViewModel = hiltViewModel()
    val playerState by playerViewModel.uiState.collectAsState()
    // The destination comes from back stack state, so navigation triggers recomposition. It is
    // null before the graph is set, which keeps showBottomBar false.
    val currentDestination = navController.currentBackStackEntryAsState().value?.destination
    val boatModeActive by boatModeViewModel.boatModeActive.collectAsState()
    val speedKnots by boatModeViewModel.speedKnots.collectAsState()
    val activeZone by boatModeViewModel.activeZone.collectAsState()
    val gpsState by boatModeViewModel.gpsState.collectAsState()
    // rememberSaveable keeps the overlay open across configuration changes. The dialog flag below
    // uses plain remember, so it resets when the activity is recreated.
    var showNowPlaying by rememberSaveable { mutableStateOf(false) }
    var showPermissionDialog by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // A grant starts boat mode at once. A denial changes nothing, so boat mode stays off.
    val permissionFlow = rememberLocationPermissionFlow(
        onGranted = { boatModeViewModel.startBoatMode() },
        onDenied = { },
    )

    // These strings are resolved during composition because stringResource is composable. It
    // cannot be called from inside the LaunchedEffect coroutines below.
    val switchedToZoneTemplate = stringResource(R.string.switched_to_zone)
    val noPlaylistMessage = stringResource(R.string.no_playlist_for_zone)

    // Keyed on Unit, this collector starts once and lives as long as the composition.
    // collectLatest cancels a still-suspended handler when a newer transition event arrives, so
    // only the latest zone change finishes.
    LaunchedEffect(Unit) {
        boatModeViewModel.zoneTransitionEvent.collectLatest { event ->
            handleZoneTransition(
                event = event,
                snackbarHostState = snackbarHostState,
                switchedToZoneTemplate = switchedToZoneTemplate,
                playlistViewModel = playlistViewModel,
                playerViewModel = playerViewModel,
            )
        }
    }

    LaunchedEffect(Unit) {
        // This is a separate collector with the same Unit key, so no-playlist events are handled
        // independently of zone transitions and never wait behind them.
        boatModeViewModel.noPlaylistForZone.collectLatest { zoneName ->
            handleNoPlaylist(
                zoneName = zoneName,
                snackbarHostState = snackbarHostState,
                noPlaylistMessage = noPlaylistMessage,
            )
        }
    }

    // Bars are only shown while a top-level destination (or one of its children) is on screen
    val showBottomBar = BottomNavDestination.entries.any { dest ->
        currentDestination?.hierarchy?.any { it.route == dest.route } == true
    }

    // The content padding from the Scaffold goes to the NavHost. Without it, screens would draw
    // beneath the top chip, mini player and navigation bar.
    Scaffold(
        topBar = {
            if (showBottomBar) {
                Column {
                    MusikkTopBar(
                        boatModeActive = boatModeActive,
                        onBoatModeClick = {
                            if (boatModeActive) {
                                // The branch order matters. An active session is always stopped
                                // without any permission check, and only starting is gated by
                                // permissionFlow.canStartBoatMode.
                                boatModeViewModel.stopBoatMode()
                            } else if (permissionFlow.canStartBoatMode) {
                                boatModeViewModel.startBoatMode()
                            } else {
                                // Instead of requesting permission directly, the app first shows
                                // an explanation dialog. The actual request happens only from its
                                // confirm button.
                                showPermissionDialog = true
                            }
                        },
                        onSettingsClick = { navController.navigate(NavRoutes.SETTINGS) },
                    )
                    // The chip is tappable whether or not boat mode is active, and it always leads
                    // to the boat-mode configuration route.
                    BoatModeChip(
                        boatModeActive = boatModeActive,
                        gpsState = gpsState,
                        speedKnots = speedKnots,
                        activeZone = activeZone,
                        onTap = { navController.navigate(NavRoutes.BOAT_MODE_CONFIG) },
                    )
                }
            }
        },
        bottomBar = {
            if (showBottomBar) {
                Column {
                    // Tapping the mini player only flips the overlay flag. Play/pause goes
                    // straight to the shared player view model without opening the full screen.
                    MiniPlayer(
                        state = playerState,
                        onTap = { showNowPlaying = true },
                        onPlayPause = { playerViewModel.togglePlayPause() },
                    )
                    NavigationBar {
                        BottomBarItems(
                            currentDestination = currentDestination,
                            navController = navController,
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = BottomNavDestination.Artists.route,
            modifier = Modifier.padding(padding),
        ) {
            // The graph receives the same view model instances created above. State such as the
            // queue or the current playlist is therefore shared between graph screens and the
            // overlay.
            musikkNavGraph(
                browseViewModel = browseViewModel,
                navController = navController,
                playlistViewModel = playlistViewModel,
                playerViewModel = playerViewModel,
            )
        }
    }

    if (showPermissionDialog) {
        // The dialog is composed after the Scaffold, so it appears above it. The confirm button
        // closes the dialog before requesting permission, and the outcome comes back through the
        // onGranted and onDenied callbacks.
        AlertDialog(
            onDismissRequest = { showPermissionDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showPermissionDialog = false
                    permissionFlow.requestPermissions()
                }) { Text(stringResource(R.string.grant_permission)) }
            },
            dismissButton = {
                TextButton(onClick = { showPermissionDialog = false }) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.boat_mode_permission_title)) },
            text = { Text(stringResource(R.string.boat_mode_permission_body)) },
        )
    }

    // Full-screen player slides in from the bottom over the rest of the UI
    AnimatedVisibility(
        visible = showNowPlaying,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
    ) {
        // The overlay is composed last, so it covers the Scaffold and its bars. For onOpenQueue
        // and onBrowse, the app navigates before hiding the overlay, so the new destination is
        // already in place as the player slides away.
        NowPlayingScreen(
            state = playerState,
            onBack = { showNowPlaying = false },
            onPlay = { playerViewModel.play() },
            onPause = { playerViewModel.pause() },
            onSeek = { playerViewModel.seekTo(it) },
            onPrevious = { playerViewModel.skipPrevious() },
            onNext = { playerViewModel.skipNext() },
            onStop = { playerViewModel.stop() },
            onOpenQueue = {
                navController.navigate(NavRoutes.QUEUE)
                showNowPlaying = false
            },
            onToggleShuffle = { playerViewModel.toggleShuffle() },
            onCycleRepeat = { playerViewModel.cycleRepeatMode() },
            onBrowse = {
                navController.navigate(BottomNavDestination.Artists.route)
                showNowPlaying = false
            },
            boatModeActive = boatModeActive,
            gpsState = gpsState,
            speedKnots = speedKnots,
            activeZone = activeZone,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
