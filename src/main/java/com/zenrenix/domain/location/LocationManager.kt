/*
 * Holds the latest boat speed, GPS status and zone selection as state flows that other components
 * write through the update methods and read by collecting. The plain flows (speedKnots, gpsState,
 * activeZone) sit beside the combined SpeedState and ZoneState objects, and each update method
 * writes both views in turn. New values are built by copying the current state, so any field a
 * method does not touch is kept.
 */
package com.zenrenix.domain.location

import com.zenrenix.data.local.entity.BoatZoneEntity
import com.zenrenix.domain.model.GpsState
import com.zenrenix.domain.model.SpeedState
import com.zenrenix.domain.model.ZoneState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class LocationManager @Inject constructor() {
    private val _speedKnots = MutableStateFlow(0f)
    val speedKnots: StateFlow<Float> = _speedKnots.asStateFlow()

    private val _activeZone = MutableStateFlow<BoatZoneEntity?>(null)
    val activeZone: StateFlow<BoatZoneEntity?> = _activeZone.asStateFlow()

    private val _gpsState = MutableStateFlow(GpsState.WAITING)
    val gpsState: StateFlow<GpsState> = _gpsState.asStateFlow()

    private val _speedState = MutableStateFlow(SpeedState())
    val speedState: StateFlow<SpeedState> = _speedState.asStateFlow()

    private val _zoneState = MutableStateFlow(ZoneState())
    val zoneState: StateFlow<ZoneState> = _zoneState.asStateFlow()

    /**
     * speedKnots and speedState are set one after the other, so a collector may briefly see new
     * knots alongside the old speedState. rawSpeedKnots defaults to speedKnots.
     */
    fun updateSpeed(
        speedKnots: Float,
        rawSpeedKnots: Float = speedKnots,
        hasFix: Boolean = true,
        updatedAtMillis: Long = System.currentTimeMillis()
    ) {
        _speedKnots.value = speedKnots
        // SpeedState.speedKnots receives the raw value, while smoothedSpeedKnots takes the same
        // value that is published on the plain speedKnots flow. The copy keeps gpsState from the
        // last updateGpsState call.
        _speedState.value = _speedState.value.copy(
            speedKnots = rawSpeedKnots,
            smoothedSpeedKnots = speedKnots,
            hasFix = hasFix,
            updatedAtMillis = updatedAtMillis
        )
    }

    fun updateZone(zone: BoatZoneEntity?) {
        _activeZone.value = zone
        // The copy keeps any candidate and timing fields set by updateZoneTransition.
        _zoneState.value = _zoneState.value.copy(currentZone = zone)
    }

    fun updateGpsState(state: GpsState) {
        _gpsState.value = state
        _speedState.value = _speedState.value.copy(gpsState = state)
    }

    fun updateZoneTransition(
        currentZone: BoatZoneEntity?,
        candidateZone: BoatZoneEntity?,
        candidateSinceMillis: Long,
        switchedAtMillis: Long
    ) {
        // Replaces the whole ZoneState instead of copying it, and leaves activeZone unchanged, so
        // activeZone moves only through updateZone.
        _zoneState.value = ZoneState(
            currentZone = currentZone,
            candidateZone = candidateZone,
            candidateSinceMillis = candidateSinceMillis,
            switchedAtMillis = switchedAtMillis
        )
    }
}
