/*
 * Loads cover art from a uri string with Coil and draws it cropped into a small rounded square,
 * with one vector icon standing in whenever no image can be shown.
 */
package com.zenrenix.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * Album art in a 48 dp square. A null uri, a failed load and the time before the image arrives
 * all show [fallbackIcon] instead.
 */
@Composable
fun AlbumArt(albumArtUri: String?, fallbackIcon: ImageVector) {
    val fallback = rememberVectorPainter(fallbackIcon)
    // Crop fills the square and cuts off the overflow of non-square covers. The null
    // contentDescription makes screen readers skip the image.
    AsyncImage(
        model = albumArtUri,
        contentDescription = null,
        modifier = Modifier.size(48.dp).clip(MaterialTheme.shapes.small),
        placeholder = fallback,
        error = fallback,
        fallback = fallback,
        contentScale = ContentScale.Crop,
    )
}
