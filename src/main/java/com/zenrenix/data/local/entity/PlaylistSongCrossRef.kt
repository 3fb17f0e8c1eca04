package com.zenrenix.data.local.entity

import androidx.room.Entity

/**
 * A song appears at most once per playlist; position orders the songs within it.
 */
@Entity(tableName = "playlist_song_cross_ref", primaryKeys = ["playlistId", "songId"])
data class PlaylistSongCrossRef(
    val playlistId: Long,
    val songId: Long,
    val position: Int
)
