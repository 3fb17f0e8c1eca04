/*
 * Declares fixed, fully opaque Compose colors for a light scheme and a dark scheme, one top-level
 * value per role, with most roles paired with an on- color for content drawn over them. Every
 * literal is a 32-bit ARGB value whose top byte is alpha, so 0xFF makes each color opaque. The
 * values are separate constants with no links between them, so shades repeated across entries must
 * be edited together to stay matched.
 */
package com.zenrenix.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Kotlin reads the hex literal as a Long, and Color(Long) takes its low 32 bits as alpha, red,
 * green and blue.
 */
val md_theme_light_primary = Color(0xFF1B6585)
val md_theme_light_onPrimary = Color(0xFFFFFFFF)
val md_theme_light_primaryContainer = Color(0xFFC1E8FF)
val md_theme_light_onPrimaryContainer = Color(0xFF001E2C)
val md_theme_light_secondary = Color(0xFF4E616D)
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0xFFD1E5F4)
val md_theme_light_onSecondaryContainer = Color(0xFF0A1E28)
val md_theme_light_tertiary = Color(0xFF5F5A7D)
val md_theme_light_onTertiary = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = Color(0xFFE5DEFF)
val md_theme_light_onTertiaryContainer = Color(0xFF1B1736)
val md_theme_light_error = Color(0xFFBA1A1A)
val md_theme_light_onError = Color(0xFFFFFFFF)
val md_theme_light_errorContainer = Color(0xFFFFDAD6)
val md_theme_light_onErrorContainer = Color(0xFF410002)
/**
 * Background and surface share one value in the light scheme, as they also do in the dark scheme.
 */
val md_theme_light_background = Color(0xFFF6FAFE)
val md_theme_light_onBackground = Color(0xFF171C1F)
val md_theme_light_surface = Color(0xFFF6FAFE)
val md_theme_light_onSurface = Color(0xFF171C1F)
val md_theme_light_surfaceVariant = Color(0xFFDCE3E9)
val md_theme_light_onSurfaceVariant = Color(0xFF40484D)
val md_theme_light_outline = Color(0xFF71787D)
val md_theme_light_outlineVariant = Color(0xFFC0C7CD)
val md_theme_light_inverseSurface = Color(0xFF2C3134)
val md_theme_light_inverseOnSurface = Color(0xFFEDF1F5)
val md_theme_light_inversePrimary = Color(0xFF8DCFF2)
/**
 * Surface tint repeats the light primary value, and the light inverse primary above equals the
 * dark primary.
 */
val md_theme_light_surfaceTint = Color(0xFF1B6585)
val md_theme_light_scrim = Color(0xFF000000)

/**
 * The dark primary reuses the light inversePrimary value, and the dark onPrimaryContainer reuses
 * the light primaryContainer shade.
 */
val md_theme_dark_primary = Color(0xFF8DCFF2)
val md_theme_dark_onPrimary = Color(0xFF003549)
val md_theme_dark_primaryContainer = Color(0xFF004D67)
val md_theme_dark_onPrimaryContainer = Color(0xFFC1E8FF)
val md_theme_dark_secondary = Color(0xFFB5C9D7)
val md_theme_dark_onSecondary = Color(0xFF20333E)
val md_theme_dark_secondaryContainer = Color(0xFF374955)
val md_theme_dark_onSecondaryContainer = Color(0xFFD1E5F4)
val md_theme_dark_tertiary = Color(0xFFC9C2EA)
val md_theme_dark_onTertiary = Color(0xFF312C4C)
val md_theme_dark_tertiaryContainer = Color(0xFF474264)
val md_theme_dark_onTertiaryContainer = Color(0xFFE5DEFF)
val md_theme_dark_error = Color(0xFFFFB4AB)
val md_theme_dark_onError = Color(0xFF690005)
val md_theme_dark_errorContainer = Color(0xFF93000A)
val md_theme_dark_onErrorContainer = Color(0xFFFFDAD6)
val md_theme_dark_background = Color(0xFF0F1417)
val md_theme_dark_onBackground = Color(0xFFDFE3E7)
val md_theme_dark_surface = Color(0xFF0F1417)
val md_theme_dark_onSurface = Color(0xFFDFE3E7)
val md_theme_dark_surfaceVariant = Color(0xFF40484D)
val md_theme_dark_onSurfaceVariant = Color(0xFFC0C7CD)
val md_theme_dark_outline = Color(0xFF8A9297)
/**
 * This repeats dark surfaceVariant and also light onSurfaceVariant, so all three change only
 * together.
 */
val md_theme_dark_outlineVariant = Color(0xFF40484D)
val md_theme_dark_inverseSurface = Color(0xFFDFE3E7)
val md_theme_dark_inverseOnSurface = Color(0xFF2C3134)
val md_theme_dark_inversePrimary = Color(0xFF1B6585)
val md_theme_dark_surfaceTint = Color(0xFF8DCFF2)
/**
 * Scrim is the same opaque black in both schemes.
 */
val md_theme_dark_scrim = Color(0xFF000000)
