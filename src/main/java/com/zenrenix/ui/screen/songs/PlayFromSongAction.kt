/*
 * Starts playback from the bound song through to the end of the song list. The list is read from
 * state when the action runs, not when it is built.
 */
package com.zenrenix.ui.screen.songs

import androidx.compose.runtime.State
import com.zenrenix.data.local.entity.SongEntity
import com.zenrenix.ui.player.PlayerViewModel

/** Plays the visible song list starting from [song]. */
internal class PlayFromSongAction(
    private val song: SongEntity,
    private val playerViewModel: PlayerViewModel,
    private val songs: State<List<SongEntity>>
) : () -> Unit {
    override fun invoke() {
        // indexOf compares by equality and returns the first match, so if the song appears more
        // than once, playback starts at its earliest copy.
        val startIndex = songs.value.indexOf(song)
        // For example, if the song is at index 2 of a five-song list, drop(2) queues the last
        // three songs.
        playerViewModel.playAll(songs.value.drop(startIndex))
    }
}
