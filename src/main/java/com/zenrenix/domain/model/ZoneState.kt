package com.zenrenix.domain.model

import com.zenrenix.data.local.entity.BoatZoneEntity

/**
 * Current zone state with hysteresis tracking.
 */
data class ZoneState(
    val currentZone: BoatZoneEntity? = null,
    val candidateZone: BoatZoneEntity? = null,
    val candidateSinceMillis: Long = 0L,
    val switchedAtMillis: Long = 0L
)
