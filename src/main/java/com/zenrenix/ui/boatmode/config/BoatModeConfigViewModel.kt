/*
 * Backs a boat-mode settings screen: it edits speed zones and shows, for each playlist, its song
 * count and BPM range. Zones and playlists come from the repositories as cached StateFlows, and
 * each change to the playlist list rebuilds the BPM summaries. Zone changes run in viewModelScope
 * coroutines, are checked against the cached zone list, and then written through the repository.
 * Each outcome is reported on one of two one-shot message streams.
 */
package com.zenrenix.ui.boatmode.config

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenrenix.data.local.entity.BoatZoneEntity
import com.zenrenix.data.local.entity.PlaylistEntity
import com.zenrenix.domain.repository.BoatZoneRepository
import com.zenrenix.domain.repository.PlaylistRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class BoatModeConfigViewModel @Inject constructor(
    private val boatZoneRepository: BoatZoneRepository,
    private val playlistRepository: PlaylistRepository
) : ViewModel() {

    /**
     * Starts as an empty list and only follows the repository while something collects it; the
     * checks below read its last cached value.
     */
    val zones: StateFlow<List<BoatZoneEntity>> = boatZoneRepository.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The collector started in init keeps this subscribed for the ViewModel's whole lifetime, so
     * getPlaylistName sees current data.
     */
    val playlists: StateFlow<List<PlaylistEntity>> = playlistRepository.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // BPM awareness
    private val _playlistBpmInfos = MutableStateFlow<List<PlaylistBpmInfo>>(emptyList())
    val playlistBpmInfos: StateFlow<List<PlaylistBpmInfo>> = _playlistBpmInfos.asStateFlow()

    /**
     * No replay: a message sent while nothing collects is lost. The one-slot buffer lets tryEmit
     * deliver without suspending, but tryEmit returns false and drops the message if that slot is
     * still full.
     */
    private val _errorMessage = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val errorMessage: SharedFlow<String> = _errorMessage.asSharedFlow()

    private val _successMessage = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val successMessage: SharedFlow<String> = _successMessage.asSharedFlow()

    init {
        observePlaylists()
    }

    private fun observePlaylists() {
        viewModelScope.launch {
            // The initial empty value yields an empty summary list. Playlists are summarized one
            // after another, and the whole list is replaced only once all are done.
            playlists.collect { list ->
                val infos = list.map { loadPlaylistBpmInfo(it) }
                _playlistBpmInfos.value = infos
            }
        }
    }

    /**
     * Counts every song but takes the range only from positive BPMs. For BPMs [null, 0, 120, 90]
     * this gives songCount 4, bpmMin 90 and bpmMax 120. A missing playlist gives 0 songs and null
     * bounds.
     */
    private suspend fun loadPlaylistBpmInfo(playlist: PlaylistEntity): PlaylistBpmInfo {
        var songCount = 0
        var bpmMin: Int? = null
        var bpmMax: Int? = null

        // Room's flow never completes, so only its current value is taken.
        playlistRepository.getPlaylistWithSongs(playlist.id).first().let { playlistWithSongs ->
            if (playlistWithSongs != null) {
                songCount = playlistWithSongs.songs.size
                val bpms = playlistWithSongs.songs.mapNotNull { it.bpm }.filter { it > 0 }
                if (bpms.isNotEmpty()) {
                    bpmMin = bpms.min()
                    bpmMax = bpms.max()
                }
            }
        }

        return PlaylistBpmInfo(
            playlist = playlist,
            songCount = songCount,
            bpmMin = bpmMin,
            bpmMax = bpmMax
        )
    }

    /**
     * Checks run in order and stop at the first failure, so an inverted range is reported before
     * any overlap.
     */
    fun updateZone(zone: BoatZoneEntity) {
        viewModelScope.launch {
            // Validation: minSpeedKnots < maxSpeedKnots
            if (zone.minSpeedKnots >= zone.maxSpeedKnots) {
                _errorMessage.tryEmit("Minste fart må vera lågare enn høgste fart")
                return@launch
            }

            // Validation: No overlap with other zones
            val otherZones = zones.value.filter { it.id != zone.id }
            // Ranges are half-open, so shared endpoints are allowed. For 0–5 against 5–15, the
            // test 5 > 5 is false, so they do not overlap.
            val hasOverlap = otherZones.any { other ->
                zone.minSpeedKnots < other.maxSpeedKnots && zone.maxSpeedKnots > other.minSpeedKnots
            }
            if (hasOverlap) {
                _errorMessage.tryEmit("Sonar kan ikkje overlappe")
                return@launch
            }

            boatZoneRepository.update(zone)
            _successMessage.tryEmit("Sone oppdatert")
        }
    }

    fun addZone(zone: BoatZoneEntity) {
        viewModelScope.launch {
            // Validation: Max 6 zones
            if (zones.value.size >= 6) {
                _errorMessage.tryEmit("Du kan ha maks 6 sonar")
                return@launch
            }

            // Validation: minSpeedKnots < maxSpeedKnots
            if (zone.minSpeedKnots >= zone.maxSpeedKnots) {
                _errorMessage.tryEmit("Minste fart må vera lågare enn høgste fart")
                return@launch
            }

            // Validation: No overlap with any zone
            val hasOverlap = zones.value.any { other ->
                zone.minSpeedKnots < other.maxSpeedKnots && zone.maxSpeedKnots > other.minSpeedKnots
            }
            if (hasOverlap) {
                _errorMessage.tryEmit("Sonar kan ikkje overlappe")
                return@launch
            }

            // Assign position = maxPosition + 1
            val maxPosition = zones.value.maxOfOrNull { it.position } ?: -1
            // Any position on the input is replaced. With positions 0, 1 and 2 the new zone gets
            // 3, and with no zones it gets 0.
            val newZone = zone.copy(position = maxPosition + 1)
            boatZoneRepository.insert(newZone)
            _successMessage.tryEmit("Sone lagt til")
        }
    }

    fun deleteZone(zone: BoatZoneEntity) {
        viewModelScope.launch {
            // Validation: Must keep at least 1 zone
            if (zones.value.size <= 1) {
                _errorMessage.tryEmit("Du må ha minst éin sone")
                return@launch
            }

            boatZoneRepository.delete(zone)
            _successMessage.tryEmit("Sone sletta")
        }
    }

    /**
     * Skips every check. The three zones join end to end at 5 and 15, so they pass the overlap
     * rule, and the calls run in sequence.
     */
    fun resetToDefaults() {
        viewModelScope.launch {
            boatZoneRepository.deleteAll()
            // Insert 3 default zones
            boatZoneRepository.insert(
                BoatZoneEntity(
                    name = "Hamn",
                    minSpeedKnots = 0f,
                    maxSpeedKnots = 5f,
                    position = 0
                )
            )
            boatZoneRepository.insert(
                BoatZoneEntity(
                    name = "Cruise",
                    minSpeedKnots = 5f,
                    maxSpeedKnots = 15f,
                    position = 1
                )
            )
            boatZoneRepository.insert(
                BoatZoneEntity(
                    name = "Full fart",
                    minSpeedKnots = 15f,
                    maxSpeedKnots = 999f,
                    position = 2
                )
            )
            _successMessage.tryEmit("Sonar tilbakestilte")
        }
    }

    fun getPlaylistName(playlistId: Long?): String? {
        if (playlistId == null) return null
        // Returns null both for a null id and for an id not found in the cached list.
        return playlists.value.find { it.id == playlistId }?.name
    }
}
