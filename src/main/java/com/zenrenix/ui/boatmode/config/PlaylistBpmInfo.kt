package com.zenrenix.ui.boatmode.config

import com.zenrenix.data.local.entity.PlaylistEntity

/**
 * A playlist together with its song count and BPM range.
 */
data class PlaylistBpmInfo(
    val playlist: PlaylistEntity,
    val songCount: Int,
    val bpmMin: Int?,
    val bpmMax: Int?
)
