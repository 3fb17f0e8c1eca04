/*
 * Wraps the shared SongItem in a swipe box that turns a swipe into a queue action instead of a
 * removal. The state's confirmValueChange callback runs the action for the swipe direction and
 * then refuses the change. The background reads the same state's dismissDirection to show the
 * matching icon and label while the row is dragged.
 */
package com.zenrenix.ui.screen.albums

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenrenix.R
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.screen.songs.SongItem

/**
 * A song row with swipe actions: swiping right plays the song next, swiping left adds it to the
 * queue. The row always springs back, since neither action removes it. Long press opens the
 * options.
 */
@Composable
fun SwipeableSongRow(
    song: SongEntity,
    onClick: () -> Unit,
    onOptions: () -> Unit,
    onPlayNext: () -> Unit,
    onAddToQueue: () -> Unit,
) {
    // confirmValueChange runs the action before it returns false. The action therefore fires even
    // though the state never takes the new value.
    val state = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            when (value) {
                SwipeToDismissBoxValue.StartToEnd -> onPlayNext()
                SwipeToDismissBoxValue.EndToStart -> onAddToQueue()
                // Settled is the resting value, so a return to rest triggers nothing.
                SwipeToDismissBoxValue.Settled -> Unit
            }
            false
        }
    )
    // playNext is false both for EndToStart and for Settled. At rest the background is laid out
    // for add-to-queue, and it only shows once the row slides aside.
    SwipeToDismissBox(
        state = state,
        backgroundContent = {
            val playNext = state.dismissDirection == SwipeToDismissBoxValue.StartToEnd
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.secondaryContainer)
                    .padding(horizontal = 24.dp),
                horizontalArrangement = if (playNext) Arrangement.Start else Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon and label sit on the side that the moving row uncovers: the start edge
                // for a right swipe and the end edge for a left one.
                Icon(
                    if (playNext) Icons.Filled.SkipNext else Icons.AutoMirrored.Filled.QueueMusic,
                    contentDescription = null,
                )
                Spacer(Modifier.width(8.dp))
                Text(stringResource(if (playNext) R.string.play_next else R.string.add_to_queue))
            }
        },
    ) {
        // bpmAnalyzing is fixed to false, so a song without BPM shows no BPM text in this row.
        SongItem(song = song, onClick = onClick, onLongClick = onOptions, bpmAnalyzing = false)
    }
}
