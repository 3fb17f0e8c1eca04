/*
 * Shows a dialog that edits one name in saveable state and reports it only through onConfirm;
 * cancel and an outside tap both go to onDismiss. The dialog never hides itself. Callers remove it
 * from composition in both callbacks, as PlaylistsScreen and PlaylistDetailScreen do.
 */
package com.zenrenix.ui.screen.playlists

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.zenrenix.R

/**
 * Asks for a playlist name; confirm stays disabled while the name is blank. The detail screen
 * reuses it for renaming, with its own [title] and the current name as [initialName].
 */
@Composable
fun CreatePlaylistDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
    title: String = stringResource(R.string.create_playlist),
    initialName: String = ""
) {
    // rememberSaveable keeps the typed text across recreation. initialName is read only when the
    // state is first created, so a later change to it does not reset the field.
    var name by rememberSaveable { mutableStateOf(initialName) }
    // Confirm sends the text as typed. For example, "  Mix " is allowed because it is not blank,
    // and any trimming is up to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                placeholder = { Text(stringResource(R.string.playlist_name_hint)) },
                singleLine = true
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(name) }, enabled = name.isNotBlank()) {
                Text(stringResource(R.string.ok))
            }
        },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
