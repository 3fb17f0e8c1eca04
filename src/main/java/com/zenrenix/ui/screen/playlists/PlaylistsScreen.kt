/*
 * Lists all playlists with their song counts and offers a button to create a new one. Playlists
 * and counts arrive as two separate states from PlaylistViewModel and are joined per row by
 * playlist id, so a row can be drawn before its count is known. The floating button sets a
 * saveable flag that shows CreatePlaylistDialog after the Scaffold, and a confirmed name goes
 * straight to createPlaylist.
 */
package com.zenrenix.ui.screen.playlists

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.zenrenix.R
import com.zenrenix.ui.components.EmptyState
import com.zenrenix.ui.playlist.PlaylistViewModel

@Composable
fun PlaylistsScreen(
    playlistViewModel: PlaylistViewModel,
    onPlaylistClick: (Long) -> Unit
) {
    val playlists by playlistViewModel.playlists.collectAsState()
    // Looked up by playlist id in each row below. It is collected separately, so it can lag behind
    // the playlist list.
    val songCounts by playlistViewModel.songCounts.collectAsState()
    // rememberSaveable keeps an open create dialog across recreation. The dialog keeps its typed
    // text itself.
    var showCreateDialog by rememberSaveable { mutableStateOf(false) }

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(onClick = { showCreateDialog = true }) {
                Icon(Icons.Default.Add, stringResource(R.string.create_playlist))
            }
        }
    ) { padding ->
        if (playlists.isEmpty()) {
            // EmptyState is given a playlist-specific message here instead of its default text.
            EmptyState(Modifier.padding(padding), stringResource(R.string.no_playlists))
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Keyed by id, so two playlists with the same name are still separate rows.
                items(playlists, key = { it.id }) { playlist ->
                    // Until its songs are counted a playlist shows 0.
                    val count = songCounts[playlist.id] ?: 0
                    ListItem(
                        headlineContent = { Text(playlist.name) },
                        supportingContent = {
                            Text(pluralStringResource(R.plurals.song_count, count, count))
                        },
                        leadingContent = { Icon(Icons.AutoMirrored.Filled.PlaylistPlay, null) },
                        modifier = Modifier.clickable { onPlaylistClick(playlist.id) }
                    )
                }
            }
        }
    }

    if (showCreateDialog) {
        // The name is passed on as typed, with no trimming. The dialog only makes sure it is not
        // blank.
        CreatePlaylistDialog(
            onDismiss = { showCreateDialog = false },
            onConfirm = { name ->
                playlistViewModel.createPlaylist(name)
                showCreateDialog = false
            }
        )
    }
}
