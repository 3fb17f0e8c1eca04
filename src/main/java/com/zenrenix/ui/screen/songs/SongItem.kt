/*
 * Draws one song as a list row and provides a spaced empty-library hint. The row only displays one
 * SongEntity. Taps and long presses go back through its two callbacks, and its only other input is
 * bpmAnalyzing, which decides what a missing BPM shows. SwipeableSongRow and SongRowItem reuse the
 * row with bpmAnalyzing off.
 */
package com.zenrenix.ui.screen.songs

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenrenix.R
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.components.AlbumArt
import com.zenrenix.ui.components.EmptyState

/**
 * One song row: art, title, artist and album, then BPM and length. A song without BPM shows
 * "analysing" while [bpmAnalyzing] is true and nothing once analysis is over.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SongItem(
    song: SongEntity,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    bpmAnalyzing: Boolean,
) {
    ListItem(
        headlineContent = { Text(song.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = {
            Text("${song.artist} · ${song.album}", maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        leadingContent = { AlbumArt(song.albumArtUri, Icons.Filled.MusicNote) },
        trailingContent = {
            Column(horizontalAlignment = Alignment.End) {
                // Read once into a local, so the null check and the formatted value use the same
                // reading.
                val bpm = song.bpm
                if (bpm != null) {
                    // bpm_value formats the stored number as it is, with no rounding in this code.
                    Text(stringResource(R.string.bpm_value, bpm), style = MaterialTheme.typography.labelMedium)
                } else if (bpmAnalyzing) {
                    // Shown only while BPM is missing and analysis is flagged as running. If
                    // neither holds, the column shows just the duration.
                    Text(stringResource(R.string.analyzing), style = MaterialTheme.typography.labelSmall)
                }
                // Duration is in milliseconds; 185000 shows as 3:05.
                val seconds = song.duration / 1000
                // Integer division drops leftover milliseconds, so 185999 still shows as 3:05.
                // Minutes are not split into hours, so a 75-minute track is shown as 75 minutes
                // and 0 seconds.
                Text(
                    stringResource(R.string.duration_format, seconds / 60, seconds % 60),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick),
    )
}

/** The empty-library message as a list item, so the sort bar above it stays in place. */
@Composable
fun EmptySongHint() {
    // Only vertical padding is added, so the hint keeps the list's full width below the sort bar.
    EmptyState(Modifier.padding(vertical = 48.dp))
}
