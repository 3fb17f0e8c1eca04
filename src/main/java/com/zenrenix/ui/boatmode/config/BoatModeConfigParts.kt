/*
 * Stateless composables that each show one string resource as text or as an icon. Click handling
 * comes in as lambdas, so none of them holds state or changes zones.
 */
package com.zenrenix.ui.boatmode.config

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenrenix.R

// Small pieces of the zone configuration screen and its reset and delete dialogs.

@Composable
fun BoatModeConfigTitle() = Text(stringResource(R.string.boat_config_title))

/**
 * Icon-only buttons carry their label as a content description for screen readers.
 */
@Composable
fun BackNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.boat_config_back))
    }
}

/**
 * Only forwards the tap; confirming and resetting the zones are left to the caller.
 */
@Composable
fun ResetMenuAction(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.RestartAlt, contentDescription = stringResource(R.string.boat_config_reset))
    }
}

/**
 * A bare icon without a click target; the caller wraps it in the button that adds a zone.
 */
@Composable
fun AddZoneIcon() = Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.boat_config_add_zone))

@Composable
fun ResetDialogTitle() = Text(stringResource(R.string.boat_config_reset_title))

@Composable
fun ResetDialogText() = Text(stringResource(R.string.boat_config_reset_confirm))

@Composable
fun ResetConfirmButtonText() = Text(stringResource(R.string.boat_config_reset))

/**
 * Shares the generic cancel string with the delete dialog.
 */
@Composable
fun ResetCancelButtonText() = Text(stringResource(R.string.cancel))

@Composable
fun DeleteDialogTitle() = Text(stringResource(R.string.boat_config_delete_zone_title))

@Composable
fun DeleteConfirmButtonText() = Text(stringResource(R.string.delete))

@Composable
fun DeleteCancelButtonText() = Text(stringResource(R.string.cancel))
