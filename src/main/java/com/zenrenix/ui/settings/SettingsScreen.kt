/*
 * Settings screen with two switches and a one-shot action that recalculates BPM. Both switch
 * states come from SettingsViewModel as collected flows, and every change goes straight back
 * through the view model's setters. The screen therefore holds no setting state of its own and
 * shows whatever value the view model emits next. Tapping the recalculate row starts the work and
 * shows a snackbar; the screen does not track progress. The view model comes from Hilt unless a
 * caller passes one in.
 */
package com.zenrenix.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenrenix.R
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = hiltViewModel()) {
    // A switch moves only once this flow emits the new value, because the row reads checked from
    // here and only reports changes through onChange.
    val onlineLookup by viewModel.isOnlineLookupEnabled.collectAsState()
    val normalization by viewModel.isVolumeNormalizationEnabled.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // This scope is tied to the screen's composition, so a pending snackbar is cancelled when the
    // screen leaves.
    val scope = rememberCoroutineScope()
    // Resolved during composition, since the snackbar is shown from a coroutine.
    val recalculateStarted = stringResource(R.string.bpm_recalculate_started)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Tilbake") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            // The setter is passed as a method reference and receives the new value computed by
            // toggleable.
            SettingSwitch(
                R.string.bpm_online_lookup_title,
                R.string.bpm_online_lookup_description,
                onlineLookup,
                viewModel::setOnlineLookupEnabled,
            )
            SettingSwitch(
                R.string.volume_normalization_title,
                R.string.volume_normalization_description,
                normalization,
                viewModel::setVolumeNormalizationEnabled,
            )
            // This row has no state of its own. Each tap is a separate request.
            ListItem(
                headlineContent = { Text(stringResource(R.string.bpm_recalculate_title)) },
                supportingContent = { Text(stringResource(R.string.bpm_recalculate_description)) },
                trailingContent = { Icon(Icons.Default.Refresh, contentDescription = null) },
                modifier = Modifier.clickable {
                    // The snackbar follows at once without waiting for any result. Repeated taps
                    // request the recalculation again, and their snackbars are shown one after
                    // another.
                    viewModel.recalculateBpm()
                    scope.launch { snackbarHostState.showSnackbar(recalculateStarted) }
                },
            )
        }
    }
}

/** A setting row; tapping anywhere on it flips the switch. */
@Composable
private fun SettingSwitch(title: Int, description: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    // onCheckedChange is null, so the Switch only draws the checked state. The toggleable modifier
    // on the whole row takes the taps and presents the row to accessibility services as a single
    // switch.
    ListItem(
        headlineContent = { Text(stringResource(title)) },
        supportingContent = { Text(stringResource(description)) },
        trailingContent = { Switch(checked = checked, onCheckedChange = null) },
        modifier = Modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onChange),
    )
}
