/*
 * Wraps SongItem with bpmAnalyzing fixed to false, so callers pass only the song and its two click
 * handlers.
 */
package com.zenrenix.ui.screen.genres

import androidx.compose.runtime.Composable
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.screen.songs.SongItem

/** A song row without the BPM analysis hint: songs without BPM just show none. */
@Composable
fun SongRowItem(song: SongEntity, onClick: () -> Unit, onLongClick: () -> Unit) {
    SongItem(song = song, onClick = onClick, onLongClick = onLongClick, bpmAnalyzing = false)
}
