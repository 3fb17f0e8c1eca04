/*
 * Shows the boat mode settings screen: a list of speed zones from the view model, with dialogs to
 * create, edit, delete and reset them. All dialog and selection state lives in remembered
 * variables inside BoatModeConfigScreen. The edit dialog and the playlist picker share
 * pendingPlaylistId, which holds a playlist choice until the zone is saved. At save time that
 * choice is merged into the zone passed to addZone or updateZone. Error and success messages from
 * the view model feed one snackbar host, and ZoneCard draws each zone and reports taps and long
 * presses back to the screen.
 */
package com.zenrenix.ui.boatmode.config

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenrenix.R
import com.zenrenix.data.local.entity.BoatZoneEntity
import kotlinx.coroutines.flow.collectLatest

/**
 * The view model comes from Hilt by default, and onBack is used only by the top bar's navigation
 * icon.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun BoatModeConfigScreen(
    onBack: () -> Unit,
    viewModel: BoatModeConfigViewModel = hiltViewModel(),
) {
    // The zones list drives both the card list and the rule that hides the add button once six
    // zones exist.
    val zones by viewModel.zones.collectAsState()
    // This list is used only as the choices in the playlist picker.
    val playlistBpmInfos by viewModel.playlistBpmInfos.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val haptic = LocalHapticFeedback.current

    // Together with isCreatingNew, this sets the dialog mode: editing has editingZone set and
    // isCreatingNew false, while creating has isCreatingNew true and editingZone null.
    var editingZone by remember { mutableStateOf<BoatZoneEntity?>(null) }
    var showEditDialog by remember { mutableStateOf(false) }
    var isCreatingNew by remember { mutableStateOf(false) }
    var showResetDialog by remember { mutableStateOf(false) }
    // A non-null value is what shows the delete confirmation, so clearing it closes the dialog.
    var zoneToDelete by remember { mutableStateOf<BoatZoneEntity?>(null) }
    // Playlist selection is staged here while the EditZoneDialog is open
    var showPlaylistPicker by remember { mutableStateOf(false) }
    // Null means nothing was picked while the dialog was open, so every read falls back to
    // editingZone's assignedPlaylistId.
    var pendingPlaylistId by remember { mutableStateOf<Long?>(null) }

    // Each flow gets its own effect because collecting never returns. With collectLatest, a new
    // message cancels the showSnackbar call still waiting on the previous one, so the newest
    // message replaces the one on screen.
    LaunchedEffect(Unit) {
        viewModel.errorMessage.collectLatest { snackbarHostState.showSnackbar(it) }
    }
    LaunchedEffect(Unit) {
        viewModel.successMessage.collectLatest { snackbarHostState.showSnackbar(it) }
    }

    // Passing a null zone tells EditZoneDialog it is creating a zone. The name shown prefers the
    // staged pick: a zone assigned playlist 3, with 7 picked in this session, shows the name of 7.
    if (showEditDialog) {
        val zoneForDialog = if (isCreatingNew) null else editingZone
        val currentPlaylistName = pendingPlaylistId
            ?.let { viewModel.getPlaylistName(it) }
            ?: editingZone?.assignedPlaylistId?.let { viewModel.getPlaylistName(it) }

        // Save and dismiss both clear all four state values, so the next open of the dialog starts
        // from neither the old zone nor the old staged playlist.
        EditZoneDialog(
            zone = zoneForDialog,
            currentPlaylistName = currentPlaylistName,
            onSave = { zone ->
                // Apply any staged playlist selection
                val zoneWithPlaylist = zone.copy(
                    assignedPlaylistId = pendingPlaylistId ?: editingZone?.assignedPlaylistId
                )
                if (isCreatingNew) viewModel.addZone(zoneWithPlaylist)
                else viewModel.updateZone(zoneWithPlaylist)
                showEditDialog = false; editingZone = null; isCreatingNew = false; pendingPlaylistId = null
            },
            onDismiss = { showEditDialog = false; editingZone = null; isCreatingNew = false; pendingPlaylistId = null },
            onPickPlaylist = { showPlaylistPicker = true },
        )
    }

    // Choosing a playlist stages its id and closes only the picker, leaving the edit dialog open.
    // Dismissing the picker keeps whatever was staged before. The highlighted id uses the same
    // fallback as the playlist name.
    if (showPlaylistPicker) {
        PlaylistPickerDialog(
            playlists = playlistBpmInfos,
            currentId = pendingPlaylistId ?: editingZone?.assignedPlaylistId,
            onPlaylistSelected = { id -> pendingPlaylistId = id; showPlaylistPicker = false },
            onDismiss = { showPlaylistPicker = false },
        )
    }

    // Confirming calls resetToDefaults and then closes the dialog, while dismissing or cancelling
    // only closes it.
    if (showResetDialog) {
        AlertDialog(
            onDismissRequest = { showResetDialog = false },
            title = { ResetDialogTitle() },
            text = { ResetDialogText() },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.resetToDefaults()
                    showResetDialog = false
                }) { ResetConfirmButtonText() }
            },
            dismissButton = {
                TextButton(onClick = { showResetDialog = false }) { ResetCancelButtonText() }
            },
        )
    }

    // The zone's name is formatted into the confirmation string, and deleteZone receives the exact
    // entity that was long-pressed.
    zoneToDelete?.let { toDelete ->
        AlertDialog(
            onDismissRequest = { zoneToDelete = null },
            title = { DeleteDialogTitle() },
            text = {
                Text(
                    stringResource(
                        R.string.boat_config_delete_zone_confirm,
                        toDelete.name,
                    )
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteZone(toDelete)
                    zoneToDelete = null
                }) { DeleteConfirmButtonText() }
            },
            dismissButton = {
                TextButton(onClick = { zoneToDelete = null }) { DeleteCancelButtonText() }
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { BoatModeConfigTitle() },
                navigationIcon = { BackNavigationIcon(onBack) },
                actions = { ResetMenuAction(onClick = { showResetDialog = true }) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (zones.size < 6) {
                // The button appears only while fewer than six zones exist, so at six it is
                // hidden. Opening it clears editingZone and any staged playlist, so the dialog
                // starts empty.
                FloatingActionButton(
                    onClick = {
                        isCreatingNew = true; editingZone = null
                        pendingPlaylistId = null
                        showEditDialog = true
                    },
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ) { AddZoneIcon() }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A tap clears pendingPlaylistId so that a pick from an earlier, cancelled edit does
            // not carry over. A long press gives haptic feedback and stages the zone for the
            // delete dialog.
            items(zones) { zone ->
                ZoneCard(
                    zone = zone,
                    playlistName = zone.assignedPlaylistId?.let { viewModel.getPlaylistName(it) },
                    onClick = {
                        isCreatingNew = false
                        editingZone = zone
                        pendingPlaylistId = null
                        showEditDialog = true
                    },
                    onLongClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        zoneToDelete = zone
                    },
                )
            }
        }
    }
}

/**
 * Draws one zone as a card with its name, speed range and playlist; the caller supplies the
 * playlist name and the click handlers.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ZoneCard(
    zone: BoatZoneEntity,
    playlistName: String?,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // combinedClickable lets the whole card tell a tap from a long press, and it needs the
    // foundation opt-in.
    ElevatedCard(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        shape = RoundedCornerShape(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.Speed,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column the width left after the icon, so long names end in
            // an ellipsis instead of widening the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(zone.name, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(4.dp))
                // toInt truncates each bound, so a zone from 4.9 to 12.5 knots shows as "4–12 kn".
                Text(
                    "${zone.minSpeedKnots.toInt()}–${zone.maxSpeedKnots.toInt()} kn",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A missing playlist shows a placeholder string in a faded colour, while an
                // assigned one uses the tertiary colour.
                Text(
                    text = playlistName ?: stringResource(R.string.boat_config_no_playlist),
                    style = MaterialTheme.typography.bodySmall,
                    color = if (playlistName != null) MaterialTheme.colorScheme.tertiary
                            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
