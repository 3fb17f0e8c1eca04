/*
 * Holds two on/off settings for a settings screen and passes on a request to re-run BPM detection.
 * Each setting is read once from its store when the view model is built, then exposed as a
 * read-only StateFlow. Each setter writes the store first and then updates the flow, so observers
 * only see values already handed to the store.
 */
package com.zenrenix.ui.settings

import androidx.lifecycle.ViewModel
import com.zenrenix.data.bpm.BpmSettingsStore
import com.zenrenix.data.playback.PlaybackSettingsStore
import com.zenrenix.domain.usecase.DetectBpmUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SettingsViewModel @Inject constructor(
    private val bpmSettingsStore: BpmSettingsStore,
    private val playbackSettingsStore: PlaybackSettingsStore,
    private val detectBpmUseCase: DetectBpmUseCase
) : ViewModel() {

    /**
     * Seeded once at construction, so later changes made to the store by other code never reach
     * this flow.
     */
    private val _isOnlineLookupEnabled = MutableStateFlow(bpmSettingsStore.isOnlineLookupEnabled())
    val isOnlineLookupEnabled: StateFlow<Boolean> = _isOnlineLookupEnabled.asStateFlow()

    private val _isVolumeNormalizationEnabled =
        MutableStateFlow(playbackSettingsStore.isVolumeNormalizationEnabled())
    val isVolumeNormalizationEnabled: StateFlow<Boolean> =
        _isVolumeNormalizationEnabled.asStateFlow()

    fun setOnlineLookupEnabled(enabled: Boolean) {
        bpmSettingsStore.setOnlineLookupEnabled(enabled)
        _isOnlineLookupEnabled.value = enabled
    }

    fun setVolumeNormalizationEnabled(enabled: Boolean) {
        playbackSettingsStore.setVolumeNormalizationEnabled(enabled)
        _isVolumeNormalizationEnabled.value = enabled
    }

    /** Re-runs BPM detection. */
    fun recalculateBpm() {
        // Runs directly on the caller's thread with two true arguments, and any return value is
        // dropped.
        detectBpmUseCase(true, true)
    }
}
