/*
 * Lists artists and, for one chosen artist, that artist's albums. ArtistsScreen collects the
 * artist list from BrowseViewModel and passes a tapped artist's name up through onArtistClick.
 * ArtistAlbumsScreen takes an artist name, asks the view model for that artist's albums and draws
 * them with the shared AlbumRow, passing a tapped album name up in turn. Both screens show
 * EmptyState instead of a list when there is nothing to show.
 */
package com.zenrenix.ui.screen.artists

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.zenrenix.R
import com.zenrenix.ui.components.AlbumArt
import com.zenrenix.ui.components.EmptyState
import com.zenrenix.ui.screen.BrowseViewModel
import com.zenrenix.ui.screen.albums.AlbumRow

@Composable
fun ArtistsScreen(viewModel: BrowseViewModel, onArtistClick: (String) -> Unit) {
    val artists by viewModel.artists.collectAsState()
    if (artists.isEmpty()) {
        EmptyState()
    } else {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by artist name. Each name must appear once in the list, because
            // LazyColumn rejects duplicate keys.
            items(artists, key = { it.name }) { artist ->
                val albums = pluralStringResource(R.plurals.album_count, artist.albumCount, artist.albumCount)
                // Each count goes through its own plural resource. With 1 album and 12 songs, the
                // first text takes the singular form and the second takes the plural form.
                val songs = pluralStringResource(R.plurals.song_count, artist.songCount, artist.songCount)
                // The two count texts are joined with a middle dot and are not cut off, unlike the
                // name, which is held to one line.
                ListItem(
                    headlineContent = { Text(artist.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    supportingContent = { Text("$albums · $songs") },
                    leadingContent = { AlbumArt(artist.albumArtUri, Icons.Filled.Person) },
                    modifier = Modifier.clickable { onArtistClick(artist.name) },
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArtistAlbumsScreen(
    artistName: String,
    viewModel: BrowseViewModel,
    onAlbumClick: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Kept per artist name: getAlbumsForArtist builds a new flow on every call.
    val albums by remember(artistName) { viewModel.getAlbumsForArtist(artistName) }.collectAsState()

    // Scaffold reports the top bar's space as padding. Both branches below apply that padding, so
    // the content starts under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.albums_by_artist, artistName), maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Tilbake") }
                },
            )
        }
    ) { padding ->
        if (albums.isEmpty()) {
            // This shows while the artist has no albums. It also shows before the flow delivers
            // its first list, if that flow starts out empty.
            EmptyState(modifier = Modifier.padding(padding))
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Keyed by album name, as in AlbumsScreen, so a tapped row always reports the name
                // it was drawn from.
                items(albums, key = { it.name }) { album ->
                    AlbumRow(album = album, onClick = { onAlbumClick(album.name) })
                }
            }
        }
    }
}
