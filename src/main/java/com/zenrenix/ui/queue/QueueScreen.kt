/*
 * Shows the media controller's play queue as a list and lets the user jump to, remove or clear
 * entries. All data comes from QueueViewModel's state flow, and user actions only call its
 * methods. The list redraws when the controller reports the change back through that flow, not at
 * the moment a button is tapped. A removal also shows a snackbar, launched in a coroutine scope
 * tied to this screen.
 */
package com.zenrenix.ui.queue

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ClearAll
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenrenix.R
import kotlinx.coroutines.launch

/**
 * The play queue: tap a row to play it, the cross removes it. The current item is marked with a
 * speaker icon and reported as selected to accessibility services.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QueueScreen(onBack: () -> Unit, viewModel: QueueViewModel = hiltViewModel()) {
    // collectAsState starts from the flow's current value, which is an empty queue until the
    // controller connects, so the empty message can show first.
    val state by viewModel.uiState.collectAsState()
    // Remembered so that one host lives across recompositions and keeps the snackbar it is
    // showing.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Resolved here because stringResource is composable and cannot be called from the click
    // lambda or from the coroutine that shows the snackbar.
    val removedMessage = stringResource(R.string.song_removed_from_queue)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.queue)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Tilbake") }
                },
                actions = {
                    if (state.items.isNotEmpty()) {
                        // Clear is only offered while there are items. The list empties once the
                        // controller reports the cleared timeline.
                        IconButton(onClick = { viewModel.clear() }) {
                            Icon(Icons.Default.ClearAll, stringResource(R.string.clear_queue))
                        }
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        if (state.items.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(
                    stringResource(R.string.empty_queue),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            // No keys: the same song may be queued twice.
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                // index is the position in the controller's list. It is the index that remove and
                // jumpTo expect and the one compared with currentIndex, so duplicate songs are
                // told apart by position. The snackbar for a removal is launched right after
                // remove is called, without waiting for the controller.
                itemsIndexed(state.items) { index, item ->
                    val isCurrent = index == state.currentIndex
                    // The current row gets a speaker icon. Other rows pass null leading content,
                    // so their text starts at the edge.
                    ListItem(
                        headlineContent = { Text(item.title, maxLines = 1) },
                        supportingContent = { Text(item.artist, maxLines = 1) },
                        leadingContent = if (isCurrent) {
                            { Icon(Icons.AutoMirrored.Filled.VolumeUp, null, tint = MaterialTheme.colorScheme.primary) }
                        } else null,
                        trailingContent = {
                            IconButton(onClick = {
                                viewModel.remove(index)
                                scope.launch { snackbarHostState.showSnackbar(removedMessage) }
                            }) { Icon(Icons.Default.Close, stringResource(R.string.remove_from_queue)) }
                        },
                        colors = if (isCurrent) {
                            // Only the headline of the current row takes the primary color. The
                            // supporting text keeps the default colors.
                            ListItemDefaults.colors(headlineColor = MaterialTheme.colorScheme.primary)
                        } else ListItemDefaults.colors(),
                        modifier = Modifier
                            .semantics { selected = isCurrent }
                            .clickable { viewModel.jumpTo(index) }
                    )
                }
            }
        }
    }
}
