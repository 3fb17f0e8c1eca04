package com.zenrenix.data.bpm

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Store for BPM analysis settings.
 */
@Singleton
class BpmSettingsStore @Inject constructor(
    @ApplicationContext context: Context
) {
    /**
     * One app-private preferences file shared by every injection, since this class is a singleton
     * built on the application context.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Check if online lookup is enabled globally.
     * Default: true
     */
    fun isOnlineLookupEnabled(): Boolean {
        // An absent key reads as true, so online lookup stays on until the user turns it off.
        return prefs.getBoolean(KEY_ONLINE_LOOKUP_ENABLED, true)
    }

    /**
     * Set whether online lookup is enabled.
     */
    fun setOnlineLookupEnabled(value: Boolean) {
        // apply() writes to disk in the background, but the next read sees the new value at once.
        prefs.edit().putBoolean(KEY_ONLINE_LOOKUP_ENABLED, value).apply()
    }

    companion object {
        private const val PREFS_NAME = "bpm_settings"
        private const val KEY_ONLINE_LOOKUP_ENABLED = "online_lookup_enabled"
    }
}
