/*
 * Persists the on/off flag for volume normalization in a private SharedPreferences file, exposed
 * through one getter and setter pair that share a single key.
 */
package com.zenrenix.data.playback

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlaybackSettingsStore @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isVolumeNormalizationEnabled(): Boolean =
        prefs.getBoolean(KEY_VOLUME_NORMALIZATION_ENABLED, false)

    fun setVolumeNormalizationEnabled(value: Boolean) {
        // apply() updates the in-memory value at once and writes to disk asynchronously, so later
        // reads see the change immediately.
        prefs.edit().putBoolean(KEY_VOLUME_NORMALIZATION_ENABLED, value).apply()
    }

    companion object {
        private const val PREFS_NAME = "playback_settings"
        private const val KEY_VOLUME_NORMALIZATION_ENABLED = "volume_normalization_enabled"
    }
}
