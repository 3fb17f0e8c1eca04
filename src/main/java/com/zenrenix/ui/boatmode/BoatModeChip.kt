/*
 * Renders the boat-mode status chip and the small gear icon drawn inside it. BoatModeChip turns
 * the GPS state, speed and zone into one status line, then lays that text beside the icon in a
 * clickable rounded Surface. The caller supplies all state and the tap action, so the chip keeps
 * no state of its own.
 */
package com.zenrenix.ui.boatmode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenrenix.R
import com.zenrenix.data.local.entity.BoatZoneEntity
import com.zenrenix.domain.model.GpsState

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

/**
 * Shown under the top bar while boat mode is on: the GPS state until fixes arrive or after the
 * signal is lost, otherwise the speed and the current zone. Tapping it opens the zone
 * configuration.
 */
@Composable
fun BoatModeChip(
    boatModeActive: Boolean,
    gpsState: GpsState,
    speedKnots: Float,
    activeZone: BoatZoneEntity?,
    onTap: () -> Unit
) {
    // Returning before anything is emitted means nothing is drawn, and nothing can be tapped,
    // while boat mode is off.
    if (!boatModeActive) return
    val status = when (gpsState) {
        GpsState.WAITING -> stringResource(R.string.waiting_for_gps)
        GpsState.LOST -> stringResource(R.string.gps_signal_lost)
        // Speed is formatted to one decimal place, so 6.04 shows as "6.0". With no active zone,
        // listOfNotNull drops the zone entry and only the speed appears, with no trailing
        // separator.
        GpsState.ACTIVE -> listOfNotNull(
            stringResource(R.string.speed_knots, "%.1f".format(speedKnots)),
            activeZone?.let { stringResource(R.string.current_zone, it.name) }
        ).joinToString(" · ")
    }
    // RoundedCornerShape(50) is a percentage of the size, which gives the chip fully rounded ends.
    Surface(
        onClick = onTap,
        shape = RoundedCornerShape(50),
        color = MaterialTheme.colorScheme.primaryContainer,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(status, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onPrimaryContainer)
            // The icon is tinted with the text colour at 70% alpha, so it reads as secondary to
            // the status.
            boatConfigIcon()
        }
    }
}
