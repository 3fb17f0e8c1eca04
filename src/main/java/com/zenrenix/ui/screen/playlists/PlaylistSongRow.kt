/*
 * Provides the pieces a playlist row is built from: the row layout with its drag handle, a delete
 * background shown while the row is swiped, and small factories that turn a song and shared state
 * into callbacks. The factories return lambdas, so row content can be wired up from plain
 * arguments. They cover playing from a song onward, opening the context menu, and haptic feedback
 * at drag start and stop. playSongAction finds the song with indexOf, which picks the first equal
 * entry; in [A, B, C], B plays [B, C].
 */
package com.zenrenix.ui.screen.playlists

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenrenix.R
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.player.PlayerViewModel
import com.zenrenix.ui.screen.songs.ContextMenuSongAction

/**
 * One playlist song: tap plays, long press opens the context menu, and the trailing handle is
 * where a drag starts ([dragHandleModifier] carries the reorder gesture).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PlaylistSongRow(
    song: SongEntity,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    dragHandleModifier: Modifier
) {
    // Tap and long press belong to the whole ListItem, while dragHandleModifier sits only on the
    // icon. Title and artist each stay on one line and end in an ellipsis.
    ListItem(
        headlineContent = { Text(song.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = { Text(song.artist, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        trailingContent = {
            Icon(Icons.Default.DragHandle, stringResource(R.string.reorder), dragHandleModifier)
        },
        modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = onLongPress)
    )
}

/**
 * Shown behind a row while it is swiped: a delete icon on the side the row uncovers. Nothing is
 * drawn while the row rests.
 */
@Composable
internal fun swipeBackground(state: SwipeToDismissBoxState) {
    val direction = state.dismissDirection
    if (direction == SwipeToDismissBoxValue.Settled) return
    // A right swipe (StartToEnd) uncovers the start edge, so the icon goes there; every other
    // direction that reaches this point puts it at the end. The red container colour is used
    // whichever way the row moves.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(horizontal = 24.dp),
        contentAlignment = if (direction == SwipeToDismissBoxValue.StartToEnd) {
            Alignment.CenterStart
        } else {
            Alignment.CenterEnd
        }
    ) {
        Icon(
            Icons.Default.Delete,
            stringResource(R.string.remove_from_playlist),
            tint = MaterialTheme.colorScheme.onErrorContainer
        )
    }
}

/**
 * Returns ContextMenuSongAction as a plain () -> Unit, built from the song and the menu state that
 * the screen shares with all its rows.
 */
internal fun contextMenuOpener(
    song: SongEntity,
    contextMenuSong: MutableState<SongEntity?>
): () -> Unit = ContextMenuSongAction(song, contextMenuSong)

/** Plays the playlist from [song] on, in playlist order. */
internal fun playSongAction(
    songs: List<SongEntity>,
    song: SongEntity,
    playerViewModel: PlayerViewModel
): () -> Unit = { playerViewModel.playAll(songs.drop(songs.indexOf(song))) }

/**
 * The Offset of the drag start is ignored, so every drag start gives the same long-press feedback.
 */
internal fun dragStartHaptics(haptic: HapticFeedback): (Offset) -> Unit =
    { haptic.performHapticFeedback(HapticFeedbackType.LongPress) }

/**
 * Drag end uses a different feedback type from drag start, so the two moments feel distinct.
 */
internal fun dragStopHaptics(haptic: HapticFeedback): () -> Unit =
    { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove) }
