package com.zenrenix.domain.model

/**
 * GPS connection state.
 */
enum class GpsState {
    /**
     * Default gpsState in SpeedState, used before any GPS data arrives.
     */
    WAITING,          // Venter på GPS-data
    ACTIVE,           // GPS-data mottas aktivt
    LOST              // Signal tapt
}
