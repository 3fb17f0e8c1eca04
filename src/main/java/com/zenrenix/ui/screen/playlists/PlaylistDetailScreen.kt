/*
 * Shows one playlist's songs with play and shuffle buttons, drag reordering, and rename, delete
 * and per-song menus. On entry it asks PlaylistViewModel to load the playlist, then reads the
 * selected-playlist state and ignores that state unless its id matches. The songs are mirrored
 * into local state: drag steps edit that state directly, and each new song list from the view
 * model replaces it. The dialogs and the context menu are drawn after the Scaffold, each driven by
 * its own state value.
 */
package com.zenrenix.ui.screen.playlists

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenrenix.R
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.components.EmptyState
import com.zenrenix.ui.components.SongContextMenu
import com.zenrenix.ui.player.PlayerViewModel
import com.zenrenix.ui.playlist.PlaylistViewModel
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistDetailScreen(
    playlistId: Long,
    playlistViewModel: PlaylistViewModel,
    playerViewModel: PlayerViewModel,
    onBack: () -> Unit
) {
    // Keyed on playlistId, so the load runs once per id and again only when the screen is shown
    // for another playlist. Recomposition does not repeat it.
    LaunchedEffect(playlistId) { playlistViewModel.loadPlaylistWithSongs(playlistId) }
    val selected by playlistViewModel.selectedPlaylist.collectAsState()
    // Until this playlist arrives the selection may still hold the one opened before.
    val playlist = selected?.takeIf { it.playlist.id == playlistId }
    // A local copy, so a dragged row moves at once; every Room emission replaces it.
    var songs by remember(playlist?.songs) { mutableStateOf(playlist?.songs.orEmpty()) }
    // A single snackbar host for the whole screen, handed to every row together with the coroutine
    // scope.
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    // Resolved here during composition and passed down to the rows, since the removal message is
    // shown later from a coroutine.
    val removedMsg = stringResource(R.string.song_removed_from_playlist)
    // This is a MutableState object rather than a delegated var, because the rows receive the
    // state itself. Once a row puts a song into it, the menu below appears.
    val contextMenuSong = remember { mutableStateOf<SongEntity?>(null) }
    // Plain remember, so an open add-to-playlist dialog is lost on recreation. The rename and
    // delete flags below use rememberSaveable and survive.
    var addToPlaylistSong by remember { mutableStateOf<SongEntity?>(null) }
    var showRenameDialog by rememberSaveable { mutableStateOf(false) }
    var showDeleteDialog by rememberSaveable { mutableStateOf(false) }

    // The same list state is given to the LazyColumn and to the reorder state. The reorder state
    // uses it to find item positions while dragging.
    val lazyListState = rememberLazyListState()
    // The list holds only song rows, so item indices are song indices. Each step is written to
    // Room at once.
    val reorderState = rememberReorderableLazyListState(lazyListState) { from, to ->
        songs = songs.toMutableList().apply { add(to.index, removeAt(from.index)) }
        // The whole id order is sent on every step. For example, dragging A from 0 to 2 in [A, B,
        // C] removes A, then inserts it at 2, giving [B, C, A], and those ids are sent in that
        // order.
        playlistViewModel.reorderPlaylist(playlistId, songs.map { it.id })
    }

    // Until the matching playlist arrives, the title, the rename field's starting text and the
    // delete prompt all use an empty name.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(playlist?.playlist?.name.orEmpty(), maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Tilbake") }
                },
                actions = {
                    IconButton(onClick = { showRenameDialog = true }) {
                        Icon(Icons.Default.Edit, stringResource(R.string.rename))
                    }
                    IconButton(onClick = { showDeleteDialog = true }) {
                        Icon(Icons.Default.Delete, stringResource(R.string.delete_playlist))
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        if (songs.isEmpty()) {
            // This shows both for a truly empty playlist and while the playlist is loading,
            // because songs stays empty until the matching playlist arrives.
            EmptyState(Modifier.padding(padding), stringResource(R.string.empty_playlist))
        } else {
            Column(Modifier.fillMaxSize().padding(padding)) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Plays the local copy, so the queue already follows any drag, even before the
                    // view model sends the list again.
                    Button(onClick = { playerViewModel.playAll(songs) }) {
                        Icon(Icons.Default.PlayArrow, null)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.play_playlist))
                    }
                    // Shuffles the same local list that play uses.
                    OutlinedButton(onClick = { playerViewModel.shuffleAll(songs) }) {
                        Icon(Icons.Default.Shuffle, null)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.shuffle_playlist))
                    }
                }
                // The count comes from the local list, so it matches the rows that are drawn.
                Text(
                    pluralStringResource(R.plurals.song_count, songs.size, songs.size),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // This must be the lazyListState that reorderState was built on, or a drag would
                // follow the positions of a different list.
                LazyColumn(state = lazyListState, modifier = Modifier.fillMaxSize()) {
                    // The key lambda yields the song id, the same key ReorderableItem receives
                    // below. The reorder state matches items by key, so the two must agree.
                    items(
                        count = songs.size,
                        key = ItemKeyLookup({ (it as SongEntity).id }, songs),
                        contentType = ItemContentTypeLookup(NullContentType, songs)
                    ) { index ->
                        val song = songs[index]
                        // Called, not passed as the content lambda: a class does not get the
                        // composable lambda's erased invoke.
                        ReorderableItem(reorderState, key = song.id) { isDragging ->
                            PlaylistSongItemContent(
                                playlistViewModel, playlistId, song, coroutineScope,
                                snackbarHostState, removedMsg, songs, playerViewModel,
                                contextMenuSong, haptic
                            )(this, isDragging)
                        }
                    }
                }
            }
        }
    }

    // The menu shows whenever contextMenuSong holds a song. Choosing add-to-playlist hands that
    // song to the dialog state below.
    contextMenuSong.value?.let { song ->
        SongContextMenu(
            song = song,
            onDismiss = { contextMenuSong.value = null },
            onAddToPlaylist = { addToPlaylistSong = song },
            onPlayNext = { playerViewModel.playNext(song) },
            onAddToQueue = { playerViewModel.addToQueue(song) }
        )
    }

    // The dialog takes a list of ids, so the single song is wrapped in a one-element list.
    addToPlaylistSong?.let { song ->
        AddToPlaylistDialog(
            songIds = listOf(song.id),
            playlistViewModel = playlistViewModel,
            onDismiss = { addToPlaylistSong = null }
        )
    }

    // Rename trims the name, so "  Mix " is saved as "Mix". A blank name cannot reach this point,
    // because the dialog disables confirm while the text is blank.
    if (showRenameDialog) {
        CreatePlaylistDialog(
            onDismiss = { showRenameDialog = false },
            onConfirm = { name ->
                playlistViewModel.renamePlaylist(playlistId, name.trim())
                showRenameDialog = false
            },
            title = stringResource(R.string.rename),
            initialName = playlist?.playlist?.name.orEmpty()
        )
    }

    // Confirm hides the dialog, requests the deletion and calls onBack right after, so the screen
    // closes without waiting for any result.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text(stringResource(R.string.delete_playlist)) },
            text = {
                Text(stringResource(R.string.delete_playlist_confirm, playlist?.playlist?.name.orEmpty()))
            },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    playlistViewModel.deletePlaylist(playlistId)
                    onBack()
                }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text(stringResource(R.string.cancel)) }
            }
        )
    }
}
