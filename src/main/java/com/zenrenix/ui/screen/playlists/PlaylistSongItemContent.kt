/*
 * Draws one song in a playlist as a composable lambda that takes the reorderable item scope and a
 * dragging flag. The row is wrapped in a SwipeToDismissBox, so a swipe either way removes the song
 * from the playlist through the view model and shows a snackbar with the given message. While the
 * row is dragged, its surface shadow animates up to 8dp. The tap, long-press and drag-handle
 * callbacks come from helper functions, which get the song, the full song list, the player view
 * model, the shared context-menu state and the haptics.
 */
package com.zenrenix.ui.screen.playlists

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.player.PlayerViewModel
import com.zenrenix.ui.playlist.PlaylistViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class PlaylistSongItemContent(
    private val playlistViewModel: PlaylistViewModel,
    private val playlistId: Long,
    private val song: SongEntity,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val removedMsg: String,
    private val songs: List<SongEntity>,
    private val playerViewModel: PlayerViewModel,
    private val contextMenuSong: MutableState<SongEntity?>,
    private val haptic: HapticFeedback,
) : @Composable
        (ReorderableCollectionItemScope, Boolean) -> Unit {
    @Composable
    override fun invoke(
        reorderableItemScope: ReorderableCollectionItemScope,
        isDragging: Boolean
    ) {
        // The value animates smoothly back to 0dp when the drag ends, rather than jumping.
        val elevation by animateDpAsState(
            if (isDragging) 8.dp else 0.dp,
            label = "dragElevation"
        )
        // Any value other than Settled counts as a dismiss, so both swipe directions remove the
        // song. Returning true accepts the new state, and returning false leaves the row in place.
        val dismissState =
            rememberSwipeToDismissBoxState(confirmValueChange = { value ->
                if (value != SwipeToDismissBoxValue.Settled) {
                    playlistViewModel.removeSongFromPlaylist(
                        playlistId,
                        song.id
                    )
                    // The callback is not a suspend function, so the suspend call showSnackbar has
                    // to run in the outer scope.
                    coroutineScope.launch { snackbarHostState.showSnackbar(removedMsg) }
                    true
                } else false
            })
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = { swipeBackground(dismissState) },
            enableDismissFromStartToEnd = true,
            enableDismissFromEndToStart = true,
        ) {
            Surface(
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = elevation
            ) {
                // Keyed on song, so the handler is built again only when a different song is shown
                // in this slot.
                val onLongPress =
                    remember(song) { contextMenuOpener(song, contextMenuSong) }
                PlaylistSongRow(
                    song = song,
                    onClick = playSongAction(songs, song, playerViewModel),
                    onLongPress = onLongPress,
                    dragHandleModifier = with(reorderableItemScope) {
                        // draggableHandle is an extension inside the reorderable scope, which is
                        // why it is built inside with(...).
                        Modifier.draggableHandle(
                            onDragStarted = dragStartHaptics(haptic),
                            onDragStopped = dragStopHaptics(haptic)
                        )
                    }
                )
            }
        }
    }
}
