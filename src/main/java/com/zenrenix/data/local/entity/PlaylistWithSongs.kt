package com.zenrenix.data.local.entity

/**
 * Built by PlaylistDao.getPlaylistWithSongs with the songs in cross-ref position order, which a
 * Room @Relation would not keep.
 */
data class PlaylistWithSongs(
    val playlist: PlaylistEntity,
    val songs: List<SongEntity>
)
