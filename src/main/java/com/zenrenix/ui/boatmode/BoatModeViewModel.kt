package com.zenrenix.ui.boatmode

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenrenix.data.local.entity.BoatZoneEntity
import com.zenrenix.domain.location.LocationManager
import com.zenrenix.domain.model.GpsState
import com.zenrenix.domain.repository.BoatZoneRepository
import com.zenrenix.domain.repository.PlaylistRepository
import com.zenrenix.service.LocationService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Manages boat mode state: GPS service lifecycle, real-time speed/zone
 * display, and zone transition events.
 *
 * On zone transitions, this ViewModel emits a [ZoneTransitionEvent]
 * containing the new zone and its assigned playlist; playback itself
 * is not controlled here.
 */
@HiltViewModel
class BoatModeViewModel @Inject constructor(
    private val application: Application,
    private val locationManager: LocationManager,
    private val boatZoneRepository: BoatZoneRepository,
    private val playlistRepository: PlaylistRepository
) : ViewModel() {

    private val _boatModeActive = MutableStateFlow(false)
    val boatModeActive: StateFlow<Boolean> = _boatModeActive.asStateFlow()

    /** Speed in knots, as provided by the location manager. */
    val speedKnots: StateFlow<Float> = locationManager.speedKnots

    /** Active zone, as provided by the location manager. */
    val activeZone: StateFlow<BoatZoneEntity?> = locationManager.activeZone

    /** GPS signal state for UI indicators. */
    val gpsState: StateFlow<GpsState> = locationManager.gpsState

    /** Emits when the active zone changes. */
    private val _zoneTransitionEvent = MutableSharedFlow<ZoneTransitionEvent>(extraBufferCapacity = 1)
    /**
     * There is no replay, so events emitted while nothing collects are lost. The one-slot buffer
     * lets tryEmit succeed once while a collector is busy; a further event before it drains is
     * dropped.
     */
    val zoneTransitionEvent: SharedFlow<ZoneTransitionEvent> = _zoneTransitionEvent.asSharedFlow()

    /**
     * Emits zone name when a zone transition fires but no playlist is assigned.
     */
    private val _noPlaylistForZone = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val noPlaylistForZone: SharedFlow<String> = _noPlaylistForZone.asSharedFlow()

    /** Tracks the last zone ID we observed, so we only emit on actual changes. */
    private var lastObservedZoneId: Long? = null

    init {
        // Watch for zone changes and emit transition events
        observeZoneTransitions()
    }

    /** Toggle boat mode on/off. Starts/stops the LocationService. */
    fun toggleBoatMode() {
        if (_boatModeActive.value) {
            stopBoatMode()
        } else {
            startBoatMode()
        }
    }

    /**
     * Start boat mode — starts the LocationService and marks boat mode active.
     */
    fun startBoatMode() {
        LocationService.startService(application)
        _boatModeActive.value = true
        // The next zone seen after this reset is only recorded, not reported as a transition.
        lastObservedZoneId = null  // Reset so first zone fix doesn't trigger transition
    }

    /** Stop boat mode — stops the LocationService and clears the observed zone. */
    fun stopBoatMode() {
        LocationService.stopService(application)
        _boatModeActive.value = false
        lastObservedZoneId = null
    }

    /**
     * Watch the active zone for changes and emit them as
     * ZoneTransitionEvent.
     */
    private fun observeZoneTransitions() {
        viewModelScope.launch {
            // Null zones are filtered out before the distinct check, so moving from zone A to no
            // zone and back to A emits nothing, because A follows A.
            locationManager.activeZone
                .filterNotNull()
                .distinctUntilChangedBy { it.id } // Only fire when the zone actually changes
                .collect { newZone ->
                    // Skip the first fix — don't trigger a transition on initial position
                    if (lastObservedZoneId != null && lastObservedZoneId != newZone.id) {
                        handleZoneTransition(newZone)
                    }
                    // This is updated after handling, so the comparison above always uses the
                    // previous zone.
                    lastObservedZoneId = newZone.id
                }
        }
    }

    /**
     * Process a zone change: emit a transition event with the zone's
     * assigned playlist. If no playlist is assigned, emit a separate
     * warning event so the user can be notified.
     */
    private fun handleZoneTransition(newZone: BoatZoneEntity) {
        val playlistId = newZone.assignedPlaylistId
        // A zone without a playlist fires both the warning and the transition event, in that
        // order. The event then carries a null playlist.
        if (playlistId == null) {
            _noPlaylistForZone.tryEmit(newZone.name)
        }
        _zoneTransitionEvent.tryEmit(ZoneTransitionEvent(newZone, playlistId))
    }
}
