/*
 * Draws the full player as a screen with almost no state of its own. Everything shown comes from
 * PlayerUiState and the boat-mode parameters, and every button forwards to a callback. The seek
 * bar is the one exception: it keeps a local drag position that overrides the live position until
 * the finger lifts, and then sends a single onSeek. A private formatter turns millisecond values
 * into minutes and seconds for the labels under the bar.
 */
package com.zenrenix.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.zenrenix.R
import com.zenrenix.data.local.entity.BoatZoneEntity
import com.zenrenix.domain.model.GpsState

/**
 * Full-screen player over the rest of the UI. Shuffle and repeat are tinted with the primary
 * colour while on; in boat mode the speed and zone (or GPS state) show under the song.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NowPlayingScreen(
    state: PlayerUiState,
    onBack: () -> Unit,
    onPlay: () -> Unit,
    onPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onStop: () -> Unit,
    onBrowse: () -> Unit,
    onOpenQueue: () -> Unit,
    onToggleShuffle: () -> Unit,
    onCycleRepeat: () -> Unit,
    boatModeActive: Boolean,
    gpsState: GpsState,
    speedKnots: Float,
    activeZone: BoatZoneEntity?,
    modifier: Modifier = Modifier,
) {
    // Holds the thumb while it is dragged, so position ticks do not pull it back before the seek.
    var dragPositionMs by remember { mutableStateOf<Float?>(null) }
    // Primary marks controls that are on and the boat-mode line. onSurfaceVariant is used for
    // secondary text and for controls that are off.
    val onColor = MaterialTheme.colorScheme.primary
    val offColor = MaterialTheme.colorScheme.onSurfaceVariant

    Surface(modifier = modifier) {
        Column {
            TopAppBar(
                title = { Text(stringResource(R.string.now_playing)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.KeyboardArrowDown, "Tilbake") }
                },
                actions = {
                    IconButton(onClick = onBrowse) { Icon(Icons.Filled.LibraryMusic, stringResource(R.string.tab_artists)) }
                    IconButton(onClick = onOpenQueue) {
                        Icon(Icons.AutoMirrored.Filled.QueueMusic, stringResource(R.string.queue))
                    }
                }
            )
            Column(
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A fixed note icon at half opacity fills the artwork area.
                Icon(
                    Icons.Filled.MusicNote,
                    contentDescription = null,
                    modifier = Modifier.size(160.dp),
                    tint = offColor.copy(alpha = 0.5f)
                )
                Spacer(Modifier.height(24.dp))
                Text(state.title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
                Text(state.artist, style = MaterialTheme.typography.titleMedium, color = offColor)
                // album is skipped when it is empty. contributingArtist and bpm are skipped only
                // when they are null.
                if (state.album.isNotEmpty()) Text(state.album, style = MaterialTheme.typography.bodyMedium, color = offColor)
                state.contributingArtist?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = offColor) }
                // bpm is already a string and is shown as it is. "128" becomes "128 " followed by
                // the localized bpm label.
                state.bpm?.let { Text("$it ${stringResource(R.string.bpm)}", style = MaterialTheme.typography.labelLarge) }
                if (boatModeActive) {
                    // Lost GPS takes priority over a known zone, so the old zone name is hidden
                    // once the signal drops. With no zone and no loss, the line shows the waiting
                    // text.
                    val zoneText = when {
                        gpsState == GpsState.LOST -> stringResource(R.string.gps_signal_lost)
                        activeZone != null -> activeZone.name
                        else -> stringResource(R.string.waiting_for_gps)
                    }
                    // Speed is formatted to one decimal before it goes into the template, so 7.46
                    // becomes 7.5, written with the default locale's decimal mark. The zone text
                    // follows after a middle dot.
                    Text(
                        stringResource(R.string.speed_knots, "%.1f".format(speedKnots)) + " · " + zoneText,
                        style = MaterialTheme.typography.labelLarge,
                        color = onColor
                    )
                }
                Spacer(Modifier.height(16.dp))
                // Clamped to at least 1 ms so the slider range is never empty when the duration is
                // zero or negative. The slider is disabled in that case anyway.
                val duration = state.durationMs.coerceAtLeast(1L).toFloat()
                // While a drag value is set it wins over the live position. A position past the
                // end, for example 181000 against a duration of 180000, pins the thumb at the end.
                // onValueChange only moves the local value. The seek is sent once, when the drag
                // finishes, and clearing the value then hands the thumb back to positionMs.
                Slider(
                    value = (dragPositionMs ?: state.positionMs.toFloat()).coerceIn(0f, duration),
                    onValueChange = { dragPositionMs = it },
                    onValueChangeFinished = {
                        dragPositionMs?.let { onSeek(it.toLong()) }
                        dragPositionMs = null
                    },
                    valueRange = 0f..duration,
                    enabled = state.durationMs > 0
                )
                // These labels read positionMs, not the drag value, so the left time keeps showing
                // the playing position during a drag.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(formatTime(state.positionMs), style = MaterialTheme.typography.labelSmall)
                    Text(formatTime(state.durationMs), style = MaterialTheme.typography.labelSmall)
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The shuffle icon never changes. On and off show only through its tint and
                    // content description.
                    IconButton(onClick = onToggleShuffle) {
                        Icon(
                            Icons.Filled.Shuffle,
                            stringResource(if (state.isShuffled) R.string.shuffle_on else R.string.shuffle_off),
                            tint = if (state.isShuffled) onColor else offColor
                        )
                    }
                    IconButton(onClick = onPrevious) { Icon(Icons.Filled.SkipPrevious, stringResource(R.string.previous)) }
                    // One 64 dp button swaps its callback with isPlaying, so a tap always does the
                    // opposite of the current state.
                    IconButton(onClick = if (state.isPlaying) onPause else onPlay, modifier = Modifier.size(64.dp)) {
                        Icon(
                            if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            stringResource(if (state.isPlaying) R.string.pause else R.string.play),
                            modifier = Modifier.size(48.dp)
                        )
                    }
                    IconButton(onClick = onNext) { Icon(Icons.Filled.SkipNext, stringResource(R.string.next)) }
                    // REPEAT_MODE_ONE gets its own icon. ALL and OFF share the repeat icon and
                    // differ only by tint and description.
                    IconButton(onClick = onCycleRepeat) {
                        Icon(
                            if (state.repeatMode == Player.REPEAT_MODE_ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat,
                            stringResource(
                                when (state.repeatMode) {
                                    // Any mode other than ONE or ALL is described as off.
                                    Player.REPEAT_MODE_ONE -> R.string.repeat_one
                                    Player.REPEAT_MODE_ALL -> R.string.repeat_all
                                    else -> R.string.repeat_off
                                }
                            ),
                            tint = if (state.repeatMode == Player.REPEAT_MODE_OFF) offColor else onColor
                        )
                    }
                }
                IconButton(onClick = onStop) { Icon(Icons.Filled.Stop, "Stopp", tint = offColor) }
            }
        }
    }
}

/** Minutes and seconds, e.g. 3:07. */
private fun formatTime(ms: Long): String {
    // Integer division truncates, so 59999 ms gives 59 s, shown as 0:59. Minutes are not split
    // into hours, so 3725000 ms shows as 62:05.
    val seconds = ms / 1000
    return "%d:%02d".format(seconds / 60, seconds % 60)
}
