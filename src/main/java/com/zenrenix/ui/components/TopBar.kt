/*
 * Draws the app's top bar with a settings button and a boat-mode button whose icon colour shows
 * whether boat mode is active. The caller owns the boat-mode state and passes it in. Taps only
 * call the supplied callbacks, so the bar holds no state beyond the running colour animation.
 */
package com.zenrenix.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sailing
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.zenrenix.R

/**
 * TopAppBar is marked experimental in Material3, so this opt-in is required for the function to
 * compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MusikkTopBar(
    boatModeActive: Boolean,
    onBoatModeClick: () -> Unit,
    onSettingsClick: () -> Unit = {}
) {
    // When boatModeActive flips, the tint fades over 300 ms between primary and onSurfaceVariant
    // instead of switching at once. The label only names the animation for tooling.
    val boatIconTint by animateColorAsState(
        targetValue = if (boatModeActive) MaterialTheme.colorScheme.primary
                      else MaterialTheme.colorScheme.onSurfaceVariant,
        animationSpec = tween(300),
        label = "boat_icon_tint"
    )

    // The title is a fixed literal, not a string resource.
    TopAppBar(
        title = { Text("Mw23KCRT") },
        actions = {
            IconButton(onClick = onSettingsClick) {
                // This description is hard-coded, while the boat-mode button's description comes
                // from resources.
                Icon(
                    Icons.Filled.Settings,
                    contentDescription = "Innstillinger",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            IconButton(onClick = onBoatModeClick) {
                Icon(
                    Icons.Filled.Sailing,
                    contentDescription = stringResource(R.string.boat_mode),
                    tint = boatIconTint
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    )
}
