/*
 * Runs a two-step location permission request from Compose: fine location first, then background
 * location, ending in onGranted or onDenied. Two remembered flags hold the grant state. Each
 * launcher callback updates these flags, and a foreground grant chains straight into the
 * background request when that is still missing. The flags and derived values are returned as a
 * LocationPermissionFlowState.
 */
package com.zenrenix.ui.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zenrenix.R

@Composable
fun rememberLocationPermissionFlow(
    onGranted: () -> Unit = {},
    onDenied: () -> Unit = {}
): LocationPermissionFlowState {
    val context = LocalContext.current
    val rationaleText = stringResource(R.string.boat_mode_location_explanation)
    // Fixed at true, so each `!requiresBackgroundPermission ||` term below is false and the
    // background grant alone decides the flag.
    val requiresBackgroundPermission = true

    // Read from the system only when first remembered; after that, only the launcher callbacks and
    // requestPermissions change these flags.
    var hasForegroundPermission by remember {
        mutableStateOf(
            hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        )
    }
    var hasBackgroundPermission by remember {
        mutableStateOf(
            !requiresBackgroundPermission || hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        )
    }

    val backgroundPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        hasBackgroundPermission = granted || !requiresBackgroundPermission
        // A granted foreground with a refused background still ends in onDenied.
        if (hasForegroundPermission && hasBackgroundPermission) {
            onGranted()
        } else {
            onDenied()
        }
    }

    val foregroundPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        hasForegroundPermission = granted
        if (!granted) {
            onDenied()
        } else {
            // Background is re-checked before launching, since it may already be held; the
            // background request is made only once foreground is granted.
            hasBackgroundPermission = !requiresBackgroundPermission ||
                hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            if (hasBackgroundPermission) {
                onGranted()
            } else {
                backgroundPermissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
    }

    val canStartBoatMode = hasForegroundPermission && hasBackgroundPermission

    // Keyed on both flags, so the lambda is rebuilt when they change. Each call re-reads the live
    // grant state, so grants made elsewhere are picked up. For example, if both are already
    // granted, it calls onGranted without launching anything.
    val requestPermissions = remember(context, hasForegroundPermission, hasBackgroundPermission) {
        {
            hasForegroundPermission = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            if (!hasForegroundPermission) {
                foregroundPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            } else {
                hasBackgroundPermission = !requiresBackgroundPermission ||
                    hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                if (!hasBackgroundPermission) {
                    backgroundPermissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else {
                    onGranted()
                }
            }
        }
    }

    return LocationPermissionFlowState(
        hasForegroundPermission = hasForegroundPermission,
        hasBackgroundPermission = hasBackgroundPermission,
        canStartBoatMode = canStartBoatMode,
        rationaleText = rationaleText,
        requestPermissions = requestPermissions
    )
}

/**
 * Returns false when no Activity is found in the context chain. Only fine location is checked, not
 * background.
 */
fun locationPermissionRationaleRequired(context: Context): Boolean {
    val activity = context.findActivity() ?: return false
    return ActivityCompat.shouldShowRequestPermissionRationale(
        activity,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
}

private fun hasPermission(context: Context, permission: String): Boolean {
    return ContextCompat.checkSelfPermission(context, permission) ==
        PackageManager.PERMISSION_GRANTED
}

/**
 * Walks baseContext through ContextWrapper layers until an Activity is found. Returns null once
 * the chain reaches a context that is not a wrapper.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
