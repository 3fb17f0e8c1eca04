/*
 * Shows one album's songs, read from a flow that BrowseViewModel returns, and sends playback and
 * queue actions to PlayerViewModel. Three pieces of local state decide which overlay sits on top
 * of the Scaffold: the song whose menu is open, the single song being added to a playlist, and
 * whether the whole album is being added. Tapping a row plays from that song to the album's end.
 */
package com.zenrenix.ui.screen.albums

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.components.EmptyState
import com.zenrenix.ui.components.SongContextMenu
import com.zenrenix.ui.player.PlayerViewModel
import com.zenrenix.ui.playlist.PlaylistViewModel
import com.zenrenix.ui.screen.BrowseViewModel
import com.zenrenix.ui.screen.playlists.AddToPlaylistDialog

/**
 * The player and playlist view models default to Hilt-provided instances, but the browse view
 * model must be passed in by the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumSongsScreen(
    albumName: String,
    viewModel: BrowseViewModel,
    playerViewModel: PlayerViewModel = hiltViewModel(),
    playlistViewModel: PlaylistViewModel = hiltViewModel(),
    onBack: () -> Unit
) {
    // Keying remember on albumName keeps one flow across recompositions and asks for a new one
    // only when the album changes; collectAsState without an initial value needs a StateFlow, so
    // songs starts at its current value.
    val songs by remember(albumName) { viewModel.getSongsForAlbum(albumName) }.collectAsState()
    // Null means no menu; setting a song makes the menu compose below the Scaffold.
    var contextMenuSong by remember { mutableStateOf<SongEntity?>(null) }
    var addToPlaylistSong by remember { mutableStateOf<SongEntity?>(null) }
    var showAddAllDialog by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(albumName, maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Tilbake") }
                },
                actions = {
                    IconButton(onClick = { showAddAllDialog = true }) {
                        Icon(Icons.AutoMirrored.Filled.PlaylistAdd, "Legg til i spillelista")
                    }
                }
            )
        },
        floatingActionButton = {
            if (songs.isNotEmpty()) {
                // Shown only when songs exist, so playAll is never called with an empty list
                // from here.
                FloatingActionButton(
                    onClick = { playerViewModel.playAll(songs) },
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                ) { Icon(Icons.Default.PlayArrow, "Spill") }
            }
        }
    ) { padding ->
        if (songs.isEmpty()) {
            // Any empty list shows EmptyState instead of the LazyColumn.
            EmptyState(modifier = Modifier.padding(padding))
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Song ids are item keys, so they must be unique within the list or LazyColumn
                // throws. Tapping index 2 of five songs plays songs.drop(2), the last three.
                itemsIndexed(songs, key = { _, s -> s.id }) { index, song ->
                    SwipeableSongRow(
                        song = song,
                        onClick = { playerViewModel.playAll(songs.drop(index)) },
                        onOptions = { contextMenuSong = song },
                        onPlayNext = { playerViewModel.playNext(song) },
                        onAddToQueue = { playerViewModel.addToQueue(song) }
                    )
                }
            }
        }
    }

    // The menu stays composed until its onDismiss clears contextMenuSong; its add-to-playlist
    // choice hands the same song on to addToPlaylistSong.
    contextMenuSong?.let { song ->
        SongContextMenu(
            song = song,
            onDismiss = { contextMenuSong = null },
            onAddToPlaylist = { addToPlaylistSong = song },
            onPlayNext = { playerViewModel.playNext(song) },
            onAddToQueue = { playerViewModel.addToQueue(song) }
        )
    }

    addToPlaylistSong?.let { song ->
        AddToPlaylistDialog(
            songIds = listOf(song.id),
            playlistViewModel = playlistViewModel,
            onDismiss = { addToPlaylistSong = null }
        )
    }

    // With no songs, the top-bar action sets the flag but no dialog opens; it appears once songs
    // becomes non-empty.
    if (showAddAllDialog && songs.isNotEmpty()) {
        AddToPlaylistDialog(
            songIds = songs.map { it.id },
            playlistViewModel = playlistViewModel,
            onDismiss = { showAddAllDialog = false }
        )
    }
}
