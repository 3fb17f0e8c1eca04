/*
 * Shows a dialog for creating or editing a boat zone, with a name, a minimum and a maximum speed
 * in knots entered as free text, and a row that asks the caller to pick a playlist. The three
 * fields keep remembered text state, and each edit sets that field's error flag. Pressing Save
 * parses the same strings again, stops at the first invalid field and otherwise passes a new
 * entity to onSave. The playlist name is only displayed, and the saved entity takes its playlist
 * id from the zone passed in.
 */
package com.zenrenix.ui.boatmode.config

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistPlay
import androidx.compose.material.icons.outlined.MusicOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.zenrenix.R
import com.zenrenix.data.local.entity.BoatZoneEntity

/**
 * [BoatZoneEntity] ([zone] = null → ny zone) redigeres med navn, hastigheds­interval og en playlist.
 * Playlisten vælges via [onPickPlaylist] og vises som ren tekst ([currentPlaylistName], null = ingen
 * tildelt).
 */
@Composable
fun EditZoneDialog(
    zone: BoatZoneEntity?,
    currentPlaylistName: String?,
    onSave: (BoatZoneEntity) -> Unit,
    onDismiss: () -> Unit,
    onPickPlaylist: () -> Unit
) {
    // Only the title depends on this. Saving a new zone falls back to id 0 and position 0 instead.
    val isNew = zone == null
    // remember has no key here, so if a different zone is passed while the dialog stays composed,
    // the fields keep their old text.
    var name by remember { mutableStateOf(zone?.name ?: "") }
    // The stored Float becomes the initial text, so 5f shows as "5.0". A new zone starts with
    // empty speed fields.
    var minSpeed by remember { mutableStateOf(zone?.minSpeedKnots?.toString() ?: "") }
    var maxSpeed by remember { mutableStateOf(zone?.maxSpeedKnots?.toString() ?: "") }
    // All three flags start false, so the empty fields of a new zone are not marked red until the
    // user edits them or presses Save. On Save, the name, min and max checks run in that order and
    // return at the first failure, so one press raises at most one flag.
    var nameError by remember { mutableStateOf(false) }
    var minError by remember { mutableStateOf(false) }
    var maxError by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (isNew) stringResource(R.string.boat_config_add_zone) else stringResource(R.string.boat_config_edit_zone)) },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Any text that is empty or only whitespace marks the name as invalid. Save later
                // stores the trimmed name.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; nameError = it.isBlank() },
                    label = { Text(stringResource(R.string.boat_config_zone_name)) },
                    singleLine = true,
                    isError = nameError,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                    // Any text that toFloatOrNull rejects is flagged, including an empty field, a
                    // trailing dot or a comma decimal such as "5,5". Save accepts "5.5", and it
                    // does not compare min with max.
                    OutlinedTextField(
                        value = minSpeed,
                        onValueChange = { minSpeed = it; minError = it.toFloatOrNull() == null },
                        label = { Text(stringResource(R.string.boat_config_min_speed)) },
                        suffix = { Text(stringResource(R.string.boat_config_knots)) },
                        singleLine = true,
                        isError = minError,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(Modifier.width(12.dp))
                    // Both speed fields use weight 1f, so they split the row width left over after
                    // the 12 dp spacer equally.
                    OutlinedTextField(
                        value = maxSpeed,
                        onValueChange = { maxSpeed = it; maxError = it.toFloatOrNull() == null },
                        label = { Text(stringResource(R.string.boat_config_max_speed)) },
                        suffix = { Text(stringResource(R.string.boat_config_knots)) },
                        singleLine = true,
                        isError = maxError,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.weight(1f)
                    )
                }
                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.boat_config_playlist_label),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(4.dp))
                // clickable is applied before padding, so the padded area is part of the tap
                // target. The dialog does not change the playlist itself; it only calls
                // onPickPlaylist.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable(onClick = onPickPlaylist).padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The content description is null because the text beside the icon already
                    // says whether a playlist is assigned.
                    Icon(
                        imageVector = if (currentPlaylistName != null) Icons.AutoMirrored.Outlined.PlaylistPlay else Icons.Outlined.MusicOff,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.width(10.dp))
                    // A null name shows the no-playlist string in the dimmer onSurfaceVariant
                    // color, so the unassigned state reads as secondary.
                    Text(
                        text = currentPlaylistName ?: stringResource(R.string.boat_config_no_playlist),
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (currentPlaylistName != null) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val min = minSpeed.toFloatOrNull(); val max = maxSpeed.toFloatOrNull()
                if (name.isBlank()) { nameError = true; return@TextButton }
                if (min == null) { minError = true; return@TextButton }
                if (max == null) { maxError = true; return@TextButton }
                onSave(BoatZoneEntity(id = zone?.id ?: 0, name = name.trim(), minSpeedKnots = min, maxSpeedKnots = max, assignedPlaylistId = zone?.assignedPlaylistId, position = zone?.position ?: 0))
            }) { Text(stringResource(R.string.save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
