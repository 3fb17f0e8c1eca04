/*
 * Shows the songs of one genre as a scrollable list with playback and playlist actions. The list
 * comes from BrowseViewModel as a state flow collected into Compose state. Taps pass a slice of
 * that list to PlayerViewModel, while long presses and the top-bar action set one of three local
 * state holders. Those holders are read after the Scaffold, so the context menu and playlist
 * dialogs are composed beside it rather than inside it.
 */
package com.zenrenix.ui.screen.genres

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.components.EmptyState
import com.zenrenix.ui.components.SongContextMenu
import com.zenrenix.ui.player.PlayerViewModel
import com.zenrenix.ui.playlist.PlaylistViewModel
import com.zenrenix.ui.screen.BrowseViewModel
import com.zenrenix.ui.screen.playlists.AddToPlaylistDialog

// ─── Main Composable ──────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GenreSongsScreen(
    genreName: String,
    viewModel: BrowseViewModel,
    playerViewModel: PlayerViewModel = hiltViewModel(),
    playlistViewModel: PlaylistViewModel = hiltViewModel(),
    onBack: () -> Unit,
) {
    // Keyed on genreName, so the flow is fetched once per genre instead of on every recomposition,
    // and a new genre gets a new flow.
    val songs by remember(genreName) { viewModel.getSongsForGenre(genreName) }
        .collectAsState()

    // A non-null value shows the context menu for that song.
    var contextMenuSong by remember { mutableStateOf<SongEntity?>(null) }
    // A non-null value shows the playlist dialog for that single song.
    var addToPlaylistSong by remember { mutableStateOf<SongEntity?>(null) }
    var showAddAllDialog by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(genreName) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Tilbake")
                    }
                },
                actions = {
                    IconButton(onClick = { showAddAllDialog = true }) {
                        Icon(Icons.Default.PlaylistAdd, contentDescription = "Legg til i spilleliste")
                    }
                },
            )
        },
        floatingActionButton = {
            if (songs.isNotEmpty()) {
                // Only shown when there are songs, and plays the whole genre from its first song.
                FloatingActionButton(
                    onClick = { playerViewModel.playAll(songs) },
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = "Spill alle")
                }
            }
        }
    ) { padding ->
        if (songs.isEmpty()) {
            EmptyState(Modifier.padding(padding))
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
            ) {
                // Rows are keyed by song.id, so ids must be unique within the list. A tap plays
                // from the tapped row onward: tapping index 2 of a five-song list plays songs
                // three to five.
                itemsIndexed(
                    items = songs,
                    key = { _, song -> song.id },
                    contentType = { _, _ -> "song" },
                ) { index, song ->
                    val onClickSong: () -> Unit = remember(song, index) { { playerViewModel.playAll(songs.drop(index)) } }
                    // A long press only records the song, and the menu itself is composed further
                    // down.
                    val onLongClick: () -> Unit = remember(song) { { contextMenuSong = song } }
                    SongRowItem(
                        song = song,
                        onClick = onClickSong,
                        onLongClick = onLongClick,
                    )
                    HorizontalDivider()
                }
            }
        }
    }

    // Choosing add to playlist sets addToPlaylistSong, which opens the single-song dialog below,
    // while play next and add to queue go straight to the player.
    contextMenuSong?.let { song ->
        SongContextMenu(
            song = song,
            onDismiss = remember { { contextMenuSong = null } },
            onAddToPlaylist = remember(song) { { addToPlaylistSong = song } },
            onPlayNext = { playerViewModel.playNext(song) },
            onAddToQueue = { playerViewModel.addToQueue(song) },
        )
    }

    addToPlaylistSong?.let { song ->
        AddToPlaylistDialog(
            songIds = listOf(song.id),
            playlistViewModel = playlistViewModel,
            onDismiss = remember { { addToPlaylistSong = null } },
        )
    }

    // The flag is also checked against a non-empty list. If the action is tapped while the genre
    // has no songs, the flag stays set and the dialog appears once songs arrive.
    if (showAddAllDialog && songs.isNotEmpty()) {
        AddToPlaylistDialog(
            songIds = songs.map { it.id },
            playlistViewModel = playlistViewModel,
            onDismiss = remember { { showAddAllDialog = false } },
        )
    }
}
