package com.zenrenix.domain.model

/**
 * Current speed state from GPS.
 */
data class SpeedState(
    val speedKnots: Float = 0f,           // Raw hastighet i knop
    val smoothedSpeedKnots: Float = 0f,   // Utjevnet hastighet
    val gpsState: GpsState = GpsState.WAITING,
    val hasFix: Boolean = false,
    val updatedAtMillis: Long = 0L
)
