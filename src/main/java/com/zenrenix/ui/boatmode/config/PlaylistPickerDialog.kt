/*
 * Shows a modal dialog listing playlists, each with its song count and, when known, its BPM span,
 * and reports the id of the tapped playlist to the caller. The dialog never closes itself on a
 * pick. Cancel, a back press and an outside tap all go through onDismiss, and onPlaylistSelected
 * only hands over the id, so the caller decides whether a selection also removes the dialog.
 */
package com.zenrenix.ui.boatmode.config

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenrenix.R

/**
 * Lists the playlists with song count and BPM range; the one in use ([currentId]) is marked.
 * Picking one hands its id to [onPlaylistSelected].
 */
@Composable
fun PlaylistPickerDialog(
    playlists: List<PlaylistBpmInfo>,
    currentId: Long?,
    onPlaylistSelected: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // Cancel sits in the confirm slot, so the dialog has a single button, and it calls onDismiss
    // like a back press or an outside tap.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.boat_config_select_playlist)) },
        text = {
            if (playlists.isEmpty()) {
                // An empty list shows this message in place of the list, so the dialog never opens
                // blank.
                Text(stringResource(R.string.no_playlists))
            } else {
                // The list is capped at 400 dp, so a long list scrolls within that height rather
                // than growing the dialog.
                LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                    items(playlists) { info ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { onPlaylistSelected(info.playlist.id) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The row and the radio button report the same id, so a tap anywhere
                            // on the row selects it. A null currentId matches no id, so no row is
                            // marked.
                            RadioButton(selected = info.playlist.id == currentId, onClick = { onPlaylistSelected(info.playlist.id) })
                            Column {
                                Text(info.playlist.name, style = MaterialTheme.typography.bodyLarge)
                                // Songs without a BPM give no range, so only the count is shown then.
                                val count = pluralStringResource(R.plurals.song_count, info.songCount, info.songCount)
                                // Both bounds are needed. With 12 songs between 90 and 128 BPM,
                                // the line joins the plural text for 12 and the range text built
                                // from 90 and 128.
                                val range = if (info.bpmMin != null && info.bpmMax != null) {
                                    stringResource(R.string.bpm_filter_range, info.bpmMin, info.bpmMax)
                                } else null
                                // listOfNotNull drops a null range, so the separator only appears
                                // when there is something on both sides of it.
                                Text(
                                    listOfNotNull(count, range).joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
