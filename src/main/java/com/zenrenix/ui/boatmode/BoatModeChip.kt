package com.zenrenix.ui.boatmode

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenrenix.R

/**
 * Small gear icon labelled with the boat configuration title.
 */
val boatConfigIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Settings,
        contentDescription = stringResource(R.string.boat_config_title),
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f)
    )
}
