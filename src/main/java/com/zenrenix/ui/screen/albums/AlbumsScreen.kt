/*
 * Shows the library's albums as a scrolling list, or the empty state when there are none.
 * AlbumsScreen collects the album list from BrowseViewModel, recomposes on each new list, draws
 * every entry with AlbumRow and passes the tapped album's name up through onAlbumClick. AlbumRow
 * is internal so that ArtistAlbumsScreen can draw an artist's albums with the same row.
 */
package com.zenrenix.ui.screen.albums

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.style.TextOverflow
import com.zenrenix.R
import com.zenrenix.ui.components.AlbumArt
import com.zenrenix.ui.components.EmptyState
import com.zenrenix.ui.screen.AlbumInfo
import com.zenrenix.ui.screen.BrowseViewModel

@Composable
fun AlbumsScreen(viewModel: BrowseViewModel, onAlbumClick: (String) -> Unit) {
    // Each new list emitted by the view model recomposes the screen, and can switch between the
    // empty state and the list.
    val albums by viewModel.albums.collectAsState()
    if (albums.isEmpty()) {
        EmptyState()
    } else {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Albums are grouped by name alone, so the name is unique in the list.
            items(albums, key = { it.name }) { album ->
                AlbumRow(album = album, onClick = { onAlbumClick(album.name) })
            }
        }
    }
}

/**
 * One album: art, name, then artist, year (when known) and song count.
 */
@Composable
internal fun AlbumRow(album: AlbumInfo, onClick: () -> Unit) {
    // The count is passed twice: once to choose the plural form and once as the number written
    // into the text.
    val songCount = pluralStringResource(R.plurals.song_count, album.songCount, album.songCount)
    // listOfNotNull drops a missing artist or year, so no dot is left dangling. For example,
    // artist null, year 1999 and 12 songs gives "1999 · " followed by the song-count text.
    ListItem(
        headlineContent = { Text(album.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = {
            Text(
                listOfNotNull(album.artist, album.year?.toString(), songCount).joinToString(" · "),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        leadingContent = { AlbumArt(album.albumArtUri, Icons.Filled.Album) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
