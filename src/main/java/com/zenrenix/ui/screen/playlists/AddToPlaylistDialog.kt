/*
 * Lets the user add a set of song IDs either to a stored playlist or to a newly created one. The
 * dialog observes the view model's playlist list and shows a "New playlist" row followed by one
 * row per playlist. Picking a stored playlist calls the view model, then onDismiss. Picking the
 * new row sets a saveable flag that replaces the picker with CreatePlaylistDialog, whose confirm
 * creates the playlist with these songs.
 */
package com.zenrenix.ui.screen.playlists

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenrenix.data.local.entity.PlaylistEntity
import com.zenrenix.ui.playlist.PlaylistViewModel

@Composable
fun AddToPlaylistDialog(
    songIds: List<Long>,
    playlistViewModel: PlaylistViewModel,
    onDismiss: () -> Unit
) {
    val playlists by playlistViewModel.playlists.collectAsState()
    // rememberSaveable keeps the create-dialog flag across configuration changes, such as
    // rotation.
    var showCreateDialog by rememberSaveable { mutableStateOf(false) }

    // Returning early means only one dialog is shown at a time. Dismissing the create dialog
    // clears the flag and brings the picker back, while confirming closes both.
    if (showCreateDialog) {
        CreatePlaylistDialog(
            onDismiss = { showCreateDialog = false },
            onConfirm = { name ->
                playlistViewModel.createPlaylist(name, songIds)
                onDismiss()
            }
        )
        return
    }

    // confirmButton is left empty because tapping a row is itself the confirming action.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
        title = { Text("Add to playlist") },
        text = {
            LazyColumn {
                item {
                    // The entity with id 0 only reuses the row layout; its id is never passed on,
                    // since the click just opens the create dialog.
                    PlaylistPickerItem(
                        playlist = PlaylistEntity(id = 0, name = "New playlist"),
                        onClick = { showCreateDialog = true }
                    )
                }
                // Rows are keyed by playlist id, so ids must be unique: LazyColumn rejects
                // duplicate keys.
                items(playlists, key = { it.id }) { playlist ->
                    PlaylistPickerItem(
                        playlist = playlist,
                        onClick = {
                            playlistViewModel.addSongsToPlaylist(playlist.id, songIds)
                            onDismiss()
                        }
                    )
                }
            }
        }
    )
}

@Composable
private fun PlaylistPickerItem(
    playlist: PlaylistEntity,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the playlist name beside it labels the row.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.PlaylistPlay,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.width(16.dp))
        Text(
            playlist.name,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
