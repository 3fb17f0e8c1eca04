/*
 * Shows the song list screen. It collects the browse view model's sorted songs, sort option, BPM
 * analysis progress and BPM filter state as Compose state, and renders a scrolling list whose
 * first item is a sort and filter bar. Tapping a song plays from that song to the end of the list.
 * Long-pressing opens a context menu that can add one song to a playlist, and the bar's button
 * opens the same playlist dialog for every listed song. Three local state holders decide which
 * overlay is showing, and each dialog's dismiss callback clears its own holder.
 */
package com.zenrenix.ui.screen.songs

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenrenix.R
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.components.SongContextMenu
import com.zenrenix.ui.player.PlayerViewModel
import com.zenrenix.ui.playlist.PlaylistViewModel
import com.zenrenix.ui.screen.BrowseViewModel
import com.zenrenix.ui.screen.SongSortOption
import com.zenrenix.ui.screen.playlists.AddToPlaylistDialog

/**
 * Sort and filter changes never touch local state; they go through the view model setters, and the
 * list redraws when the collected flows emit again.
 */
@Composable
fun SongScreen(
    viewModel: BrowseViewModel,
    playerViewModel: PlayerViewModel = hiltViewModel(),
    playlistViewModel: PlaylistViewModel = hiltViewModel(),
) {
    // This one list feeds the rendered rows, the index lookup behind a tap, and the id list of the
    // add-all dialog, so all three always agree.
    val songs by viewModel.sortedSongs.collectAsState()
    val currentSort by viewModel.songSortOption.collectAsState()
    val bpmProgress by viewModel.bpmAnalysisProgress.collectAsState()
    val bpmFilterEnabled by viewModel.bpmFilterEnabled.collectAsState()
    val bpmFilterRange by viewModel.bpmFilterRange.collectAsState()
    val bpmBounds by viewModel.bpmBounds.collectAsState()

    // When this is non-null, the context menu for that song is shown. It is kept with remember
    // rather than rememberSaveable, so an open menu does not survive a configuration change.
    var contextMenuSong by remember { mutableStateOf<SongEntity?>(null) }
    var addToPlaylistSong by remember { mutableStateOf<SongEntity?>(null) }
    // The add-all dialog needs both this flag and a non-empty song list before it is composed.
    var showAddAllDialog by remember { mutableStateOf(false) }

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Sort bar inside LazyColumn so it scrolls with the list
        item(key = "sort_bar") {
            SortBar(
                currentSort = currentSort,
                onSortSelected = { viewModel.setSongSortOption(it) },
                bpmFilterEnabled = bpmFilterEnabled,
                onBpmFilterToggle = { viewModel.setBpmFilterEnabled(it) },
                bpmFilterRange = bpmFilterRange,
                onBpmFilterRangeChange = { viewModel.setBpmFilterRange(it) },
                bpmBounds = bpmBounds,
                onAddAllToPlaylist = { showAddAllDialog = true },
            )
            // This indicator lives inside the sort bar item and is drawn only while analysis runs.
            if (bpmProgress.isRunning) {
                // The indicator sits in the same lazy item as the bar, so it scrolls away together
                // with it.
                BpmAnalysisIndicator(
                    processed = bpmProgress.processed,
                    total = bpmProgress.total,
                )
            }
        }

        // The hint is added below the sort bar rather than replacing it, so the filter can still
        // be changed while the list is empty.
        if (songs.isEmpty()) {
            item { EmptySongHint() }
        }

        // Song ids serve as lazy keys, so they must be unique; LazyColumn rejects a key that is
        // used twice. A tap finds the song's index and drops everything before it. For example,
        // with [A, B, C], tapping B gives index 1 and plays [B, C]. The bpmAnalyzing flag depends
        // only on processed < total, not on isRunning.
        items(
            items = songs,
            key = { it.id },
        ) { song ->
            SongItem(
                song = song,
                onClick = { playerViewModel.playAll(songs.drop(songs.indexOf(song))) },
                onLongClick = { contextMenuSong = song },
                bpmAnalyzing = bpmProgress.processed < bpmProgress.total,
            )
        }

        // Bottom spacing
        item { Spacer(modifier = Modifier.height(80.dp)) }
    }

    // The dismiss lambda is remembered, so the menu receives the same instance on every
    // recomposition while it stays open.
    contextMenuSong?.let { song ->
        val onDismiss = remember { { contextMenuSong = null } }
        SongContextMenu(
            song = song,
            onDismiss = onDismiss,
            onAddToPlaylist = { addToPlaylistSong = song },
            onPlayNext = { playerViewModel.playNext(song) },
            onAddToQueue = { playerViewModel.addToQueue(song) },
        )
    }

    // This is the single-song path: the dialog receives a one-element id list built from the song
    // chosen in the context menu.
    addToPlaylistSong?.let { song ->
        val onDismiss = remember { { addToPlaylistSong = null } }
        AddToPlaylistDialog(
            songIds = listOf(song.id),
            playlistViewModel = playlistViewModel,
            onDismiss = onDismiss,
        )
    }

    // If the list becomes empty while the flag is true, the dialog disappears but the flag stays
    // set, so the dialog shows again once songs return.
    if (showAddAllDialog && songs.isNotEmpty()) {
        // The id list is rebuilt on each recomposition, so the dialog always sees the current list
        // contents.
        val songIds = songs.map { it.id }
        val onDismiss = remember { { showAddAllDialog = false } }
        AddToPlaylistDialog(
            songIds = songIds,
            playlistViewModel = playlistViewModel,
            onDismiss = onDismiss,
        )
    }
}

/**
 * Draws a text label and a progress bar. A total of zero means the count is not known yet, which
 * gives a "preparing" label and an indeterminate bar. Otherwise the label shows processed/total
 * and the bar is filled to the matching fraction; for example, 25 of 100 gives 0.25.
 */
@Composable
internal fun BpmAnalysisIndicator(processed: Int, total: Int) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
    ) {
        Text(
            text = if (total > 0) {
                stringResource(R.string.bpm_analysis_progress, processed, total)
            } else {
                stringResource(R.string.bpm_analysis_preparing)
            },
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // This guard stops the fraction from dividing by zero, which for floats would give NaN.
        if (total > 0) {
            LinearProgressIndicator(
                progress = { processed.toFloat() / total },
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Renders the sort-option chip with a dropdown menu, a BPM filter chip,
 * and a "Add All to Playlist" icon button.
 */
@Composable
internal fun SortBar(
    currentSort: SongSortOption,
    onSortSelected: (SongSortOption) -> Unit,
    bpmFilterEnabled: Boolean,
    onBpmFilterToggle: (Boolean) -> Unit,
    bpmFilterRange: ClosedFloatingPointRange<Float>,
    onBpmFilterRangeChange: (ClosedFloatingPointRange<Float>) -> Unit,
    bpmBounds: IntRange,
    onAddAllToPlaylist: () -> Unit,
) {
    // The menu's open state lives only in this composable; the chosen option itself is owned by
    // the caller.
    var sortExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // ── Sort chip / dropdown ────────────────────────────────────────
            Box(contentAlignment = Alignment.TopStart) {
                // The chip is always marked selected, so it always looks active. Its only job is
                // to open the menu.
                FilterChip(
                    selected = true,
                    onClick = { sortExpanded = true },
                    label = {
                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // The label combines the "sort by" string with the current option's
                            // label, so it changes whenever currentSort changes.
                            Text(
                                text = stringResource(R.string.sort_by) + ": " + sortOptionLabel(currentSort),
                                style = MaterialTheme.typography.labelMedium,
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Icon(
                                Icons.Filled.ArrowDropDown,
                                contentDescription = null,
                            )
                        }
                    },
                )
                // The menu sits in the same Box as the chip, so it opens at the chip's position.
                DropdownMenu(
                    expanded = sortExpanded,
                    onDismissRequest = { sortExpanded = false },
                ) {
                    // Every enum entry is listed in declaration order. Picking one reports it to
                    // the caller and closes the menu.
                    SongSortOption.entries.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(sortOptionLabel(option)) },
                            onClick = {
                                onSortSelected(option)
                                sortExpanded = false
                            },
                        )
                    }
                }
            }

            // ── BPM filter toggle chip ──────────────────────────────────────
            FilterChip(
                selected = bpmFilterEnabled,
                onClick = { onBpmFilterToggle(!bpmFilterEnabled) },
                label = {
                    Text(
                        text = if (bpmFilterEnabled) {
                            // The bounds are truncated with toInt, so a range of 119.8..140.3 is
                            // shown as 119–140. This text uses the unclamped range stored in the
                            // view model.
                            stringResource(
                                R.string.bpm_filter_range,
                                bpmFilterRange.start.toInt(),
                                bpmFilterRange.endInclusive.toInt(),
                            )
                        } else {
                            stringResource(R.string.bpm_filter)
                        },
                        style = MaterialTheme.typography.labelMedium,
                    )
                },
            )

            // ── Add All to Playlist button (visible when BPM filter is active) ──
            if (bpmFilterEnabled) {
                // The button only sets the caller's dialog flag; the songs to add are chosen in
                // SongScreen.
                IconButton(onClick = onAddAllToPlaylist) {
                    Icon(
                        Icons.AutoMirrored.Filled.PlaylistAdd,
                        contentDescription = "Add all filtered songs to playlist",
                    )
                }
            }
        }

        // ── BPM Range Slider (visible only when filter is enabled) ──────────
        AnimatedVisibility(
            visible = bpmFilterEnabled && bpmBounds.first < bpmBounds.last,
            enter = expandVertically(),
            exit = shrinkVertically(),
        ) {
            // The visibility condition ensures first < last, so this range is never empty, which
            // coerceIn requires. Clamping changes only what is drawn. For example, bounds 80..160
            // and a stored range of 60..200 display as 80..160, and the stored range stays the
            // same until the user drags.
            val boundsRange = bpmBounds.first.toFloat()..bpmBounds.last.toFloat()
            // Clamp the selected range into the slider bounds.
            val clampedRange = bpmFilterRange.let { range ->
                range.start.coerceIn(boundsRange)..range.endInclusive.coerceIn(boundsRange)
            }
            Column(modifier = Modifier.padding(top = 4.dp)) {
                // The new range goes straight to the caller. The thumbs move only because the
                // updated range comes back through bpmFilterRange and causes a recomposition.
                RangeSlider(
                    value = clampedRange,
                    onValueChange = onBpmFilterRangeChange,
                    valueRange = boundsRange,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // These end labels show the clamped values, so they can differ from the chip
                    // text when the stored range lies outside the bounds.
                    Text(
                        text = stringResource(R.string.bpm_value, clampedRange.start.toInt()),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = stringResource(R.string.bpm_value, clampedRange.endInclusive.toInt()),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * This must be composable because it calls stringResource. The when covers every enum constant
 * with no else branch, so adding a new sort option will not compile until it gets a label here.
 */
@Composable
private fun sortOptionLabel(option: SongSortOption): String = when (option) {
    // Only the title label gets an alphabet-range suffix added after the localized string.
    SongSortOption.TITLE -> stringResource(R.string.sort_title) + " A–Å"
    SongSortOption.ARTIST -> stringResource(R.string.sort_artist)
    SongSortOption.ALBUM -> stringResource(R.string.sort_album)
    SongSortOption.YEAR -> stringResource(R.string.sort_year)
    SongSortOption.BPM -> stringResource(R.string.sort_bpm)
}
