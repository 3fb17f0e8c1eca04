/*
 * Lists genres from BrowseViewModel with a song count for each, or the empty state when there are
 * none. Tapping a row passes the genre's name up through onGenreClick.
 */
package com.zenrenix.ui.screen.genres

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import com.zenrenix.R
import com.zenrenix.ui.components.EmptyState
import com.zenrenix.ui.screen.BrowseViewModel

@Composable
fun GenresScreen(viewModel: BrowseViewModel, onGenreClick: (String) -> Unit) {
    val genres by viewModel.genres.collectAsState()
    if (genres.isEmpty()) {
        EmptyState()
    } else {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Keyed by genre name, so each name must appear once in the list. The headline has no
            // line limit, so a long genre name wraps instead of ending in an ellipsis.
            items(genres, key = { it.name }) { genre ->
                ListItem(
                    headlineContent = { Text(genre.name) },
                    supportingContent = {
                        Text(pluralStringResource(R.plurals.song_count, genre.songCount, genre.songCount))
                    },
                    leadingContent = { Icon(Icons.Filled.Category, contentDescription = null) },
                    modifier = Modifier.clickable { onGenreClick(genre.name) },
                )
            }
        }
    }
}
