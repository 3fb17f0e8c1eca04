/*
 * Shows a placeholder for screens with nothing to list: a faded music-off icon centred above a
 * message.
 */
package com.zenrenix.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MusicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenrenix.R

/**
 * Fills all available space and centres its content. fillMaxSize is always appended to the
 * caller's modifier, so callers can add padding but cannot shrink it. [message] defaults to the
 * no-songs text.
 */
@Composable
fun EmptyState(modifier: Modifier = Modifier, message: String = stringResource(R.string.no_songs_found)) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative, so a null contentDescription leaves screen readers to announce
        // only the message. Half alpha on onSurfaceVariant makes it lighter than the text below.
        Icon(
            Icons.Outlined.MusicOff,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        )
        // A fixed 16dp gap. With Arrangement.Center, the icon, gap and text are centred as one
        // block.
        Spacer(Modifier.height(16.dp))
        // Uses the full onSurfaceVariant colour, so the message stands out more than the faded
        // icon.
        Text(
            message,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
