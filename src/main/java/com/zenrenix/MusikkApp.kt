package com.zenrenix

import android.app.Application
import android.util.Log
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.WorkManager
import com.zenrenix.data.bpm.BpmDetectionWorker
import com.zenrenix.data.local.MusikkDatabase
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.components.SingletonComponent

@HiltAndroidApp(Application::class)
class MusikkApp : Hilt_MusikkApp(), Configuration.Provider {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface DatabaseEntryPoint {
        fun database(): MusikkDatabase
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerFactoryEntryPoint {
        fun hiltWorkerFactory(): HiltWorkerFactory
    }

    override fun onCreate() {
        super.onCreate()

        // Eagerly open the Room database
        EntryPointAccessors.fromApplication(this, DatabaseEntryPoint::class.java)
            .database()
            .openHelper.writableDatabase

        // Initialize WorkManager with the Hilt worker factory if not done yet
        if (!WorkManager.isInitialized()) {
            Log.d(TAG, "Initializing WorkManager with HiltWorkerFactory")
            // WorkManager may be initialized only once per process, hence the isInitialized guard.
            WorkManager.initialize(this, workManagerConfiguration)
        }

        // ── BPM Detection Version Upgrade ────────────────────────────────────────────
        // Check if we need to re-analyze all songs after an algorithm upgrade.
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // Defaults to 0 when nothing is stored, so a fresh install also takes the upgrade branch
        // and sets the rescan flag.
        val storedVersion = prefs.getInt(KEY_BPM_VERSION, 0)

        // Example: stored 1, current 2 clears resume state and sets the flag once; the stored
        // version then reads 2 and later launches skip this.
        if (storedVersion < CURRENT_BPM_VERSION) {
            Log.d(TAG, "BPM version upgrade detected: $storedVersion -> $CURRENT_BPM_VERSION. " +
                    "Will force rescan after next media scan.")
            // Clear any old resume state from the previous version
            BpmDetectionWorker.clearResumeState(this)
            // Mark that a full rescan is needed for BPM detection
            prefs.edit()
                .putInt(KEY_BPM_VERSION, CURRENT_BPM_VERSION)
                .putBoolean(KEY_FORCE_BPM_RESCAN, true)
                .apply()
        }
    }

    override val workManagerConfiguration: Configuration
        get() {
            // Resolved through an entry point so the factory can be fetched whenever WorkManager
            // reads this configuration, independent of field injection.
            val workerFactoryEntryPoint = EntryPointAccessors.fromApplication(
                this,
                WorkerFactoryEntryPoint::class.java
            )
            Log.d(TAG, "Providing WorkManager configuration")
            return Configuration.Builder()
                .setWorkerFactory(workerFactoryEntryPoint.hiltWorkerFactory())
                .build()
        }

    companion object {
        private const val TAG = "MusikkApp"
        const val PREFS_NAME = "musikkapp_prefs"
        private const val KEY_BPM_VERSION = "bpm_version"
        const val KEY_FORCE_BPM_RESCAN = "force_bpm_rescan"
        /**
         * Raise this when the BPM algorithm changes so every song is analysed again.
         */
        private const val CURRENT_BPM_VERSION = 2 // Current BPM detection algorithm version
    }
}
