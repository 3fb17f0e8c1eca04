/*
 * Entry activity that holds the audio-read permission state in Compose, scans media through the
 * injected repository once that permission is held, and shows the app's navigation inside its
 * theme. A LaunchedEffect keyed on the permission flag runs on first composition and again
 * whenever the flag changes, either starting a scan or asking for the permission. The repository's
 * content observer is registered in onStart and unregistered in onStop, so it is active only
 * between those callbacks.
 */
package com.zenrenix

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.zenrenix.data.repository.SongRepositoryImpl
import com.zenrenix.ui.navigation.MusikkNavHost
import com.zenrenix.ui.theme.MusikkTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var songRepository: SongRepositoryImpl

    /**
     * API 33 and above gets READ_MEDIA_AUDIO; for example, API 32 falls back to
     * READ_EXTERNAL_STORAGE.
     */
    val audioPermission: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_AUDIO
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        setContent {
            // The permission check runs once at first composition; after that only the launcher
            // callback changes the flag.
            var hasPermission by remember {
                mutableStateOf(
                    ContextCompat.checkSelfPermission(this, audioPermission) ==
                            PackageManager.PERMISSION_GRANTED
                )
            }

            val permissionLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.RequestPermission()
            ) { granted ->
                hasPermission = granted
                // On denial the flag stays false, so the effect's key does not change and the
                // permission is not requested again.
                if (granted) {
                    Log.d(TAG, "Audio permission granted, starting scan")
                    triggerScan()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.permission_denied_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // Scan when permission is held, otherwise request it
            LaunchedEffect(hasPermission) {
                // A change from false to true reruns this effect.
                if (hasPermission) {
                    triggerScan()
                } else {
                    permissionLauncher.launch(audioPermission)
                }
            }

            MusikkTheme {
                MusikkNavHost()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        songRepository.registerContentObserver()
    }

    override fun onStop() {
        super.onStop()
        songRepository.unregisterContentObserver()
    }

    fun triggerScan() {
        // Each call makes a new scope that is not tied to the activity lifecycle, and the scan
        // runs off the main thread on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            songRepository.scanAndInsert()
        }
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
