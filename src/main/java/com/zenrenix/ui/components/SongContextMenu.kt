/*
 * Offers per-song actions in a dialog: play next, add to queue and add to playlist.
 * SongContextMenu builds the dialog around the song's title, and the private MenuAction draws each
 * tappable row from an icon and a string-resource label. The song is only read for its title, so
 * the song an action applies to is whatever the caller's callbacks capture.
 */
package com.zenrenix.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.zenrenix.R
import com.zenrenix.data.local.entity.SongEntity

/**
 * Song actions for a long press. Each action runs its callback and then closes the menu through
 * onDismiss, so callers only set what the action opens next (such as the playlist picker).
 */
@Composable
fun SongContextMenu(
    song: SongEntity,
    onDismiss: () -> Unit,
    onAddToPlaylist: () -> Unit,
    onPlayNext: () -> Unit,
    onAddToQueue: () -> Unit,
) {
    // AlertDialog requires a confirmButton, so it gets an empty slot and only Cancel is shown.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(song.title, maxLines = 2, overflow = TextOverflow.Ellipsis) },
        text = {
            Column {
                // Within each row the order is fixed: the action runs first, then onDismiss in the
                // same click handler. An action that throws therefore never reaches the dismiss.
                MenuAction(Icons.Filled.SkipNext, R.string.play_next) { onPlayNext(); onDismiss() }
                MenuAction(Icons.AutoMirrored.Filled.QueueMusic, R.string.add_to_queue) { onAddToQueue(); onDismiss() }
                MenuAction(Icons.AutoMirrored.Filled.PlaylistAdd, R.string.add_to_playlist) { onAddToPlaylist(); onDismiss() }
            }
        },
    )
}

/**
 * label is a string resource id. It is resolved inside the composable, so it follows the current
 * configuration's language.
 */
@Composable
private fun MenuAction(icon: ImageVector, label: Int, onClick: () -> Unit) {
    // The whole list item is the tap target. The icon has no description because the label already
    // names the action.
    ListItem(
        headlineContent = { Text(stringResource(label)) },
        leadingContent = { Icon(icon, contentDescription = null) },
        // Transparent so the rows take the dialog's own container color.
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable(onClick = onClick),
    )
}
