/*
 * Returns a song's id, typed as Any?, for callers that pick out songs by id.
 */
package com.zenrenix.ui.screen.songs

import com.zenrenix.data.local.entity.SongEntity

internal object SongIdSelector : (SongEntity) -> Any? {
    override fun invoke(song: SongEntity) = song.id
}
