/*
 * Renders a compact now-playing strip from PlayerUiState, with title and artist on the left and a
 * play/pause button on the right. It keeps no state of its own, so every change arrives as a new
 * state from the caller, and taps are only forwarded through onTap and onPlayPause.
 */
package com.zenrenix.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenrenix.R
import com.zenrenix.ui.player.PlayerUiState

/**
 * One-line player above the bottom bar. Shows nothing while the queue is empty; tapping the row
 * opens the full player.
 */
@Composable
fun MiniPlayer(state: PlayerUiState, onTap: () -> Unit, onPlayPause: () -> Unit) {
    // Returning early emits no layout at all, so the strip takes no space while isReady is false.
    if (!state.isReady) return
    // The whole surface is clickable. The play button inside consumes its own taps, so pressing it
    // toggles playback without opening the full player.
    Surface(tonalElevation = 3.dp, modifier = Modifier.fillMaxWidth().clickable(onClick = onTap)) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the two texts all the width the button leaves, so long titles and
            // artists are ellipsized on one line instead of pushing the button out.
            Column(modifier = Modifier.weight(1f)) {
                Text(state.title, style = MaterialTheme.typography.bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    state.artist,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            IconButton(onClick = onPlayPause) {
                // The icon shows the action a tap performs: pause while playing, play otherwise.
                // The content description follows the same choice for screen readers.
                Icon(
                    if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = stringResource(if (state.isPlaying) R.string.pause else R.string.play)
                )
            }
        }
    }
}
