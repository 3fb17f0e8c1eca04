/*
 * Turns boat-mode zone events into playback changes and snackbar messages. Both functions suspend
 * inside showSnackbar, so the calling coroutine waits until the snackbar is dismissed or times out
 * before it moves on.
 */
package com.zenrenix.ui.navigation

import androidx.compose.material3.SnackbarHostState
import com.zenrenix.ui.boatmode.ZoneTransitionEvent
import com.zenrenix.ui.player.PlayerViewModel
import com.zenrenix.ui.playlist.PlaylistViewModel
import kotlinx.coroutines.flow.first

/**
 * A zone change queues the zone's playlist to start after the current song, then names the new
 * zone in a snackbar. A zone without a playlist only gets the snackbar.
 */
suspend fun handleZoneTransition(
    event: ZoneTransitionEvent,
    snackbarHostState: SnackbarHostState,
    switchedToZoneTemplate: String,
    playlistViewModel: PlaylistViewModel,
    playerViewModel: PlayerViewModel,
) {
    event.playlistId?.let { playlistId ->
        playlistViewModel.loadPlaylistWithSongs(playlistId)
        // Waits for the flow to emit the requested playlist and skips a value still holding an
        // earlier id, so the songs handed to the player belong to this zone.
        val playlist = playlistViewModel.selectedPlaylist.first { it?.playlist?.id == playlistId }
        playerViewModel.switchToPlaylistAfterCurrentSong(playlist!!.songs)
    }
    // The snackbar comes only after the queue switch, because the wait above has to finish first.
    snackbarHostState.showSnackbar(switchedToZoneTemplate.format(event.newZone.name))
}

/** [zoneName] is the name of the zone that has no playlist. */
suspend fun handleNoPlaylist(
    zoneName: String,
    snackbarHostState: SnackbarHostState,
    noPlaylistMessage: String,
) {
    // The message is a format template, and zoneName fills its first placeholder.
    snackbarHostState.showSnackbar(noPlaylistMessage.format(zoneName))
}
