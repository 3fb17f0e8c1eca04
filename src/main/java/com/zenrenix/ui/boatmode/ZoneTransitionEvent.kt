package com.zenrenix.ui.boatmode

import com.zenrenix.data.local.entity.BoatZoneEntity

/**
 * Event emitted when boat mode detects a zone change.
 * Contains the new zone and its assigned playlist (if any).
 */
data class ZoneTransitionEvent(
    val newZone: BoatZoneEntity,
    val playlistId: Long?
)
