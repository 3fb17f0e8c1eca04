/*
 * Each call writes the bound song into the shared mutable state and replaces any earlier value.
 */
package com.zenrenix.ui.screen.songs

import androidx.compose.runtime.MutableState
import com.zenrenix.data.local.entity.SongEntity

internal class ContextMenuSongAction(
    private val song: SongEntity,
    private val contextMenuSong: MutableState<SongEntity?>
) : () -> Unit {
    override fun invoke() { contextMenuSong.value = song }
}
