/*
 * Wraps content in Material 3 theming, choosing one of two fixed color schemes from a
 * caller-supplied flag, so descendants read colors through MaterialTheme.colorScheme.
 */
package com.welnonex.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not listed here, such as tertiary, keep the Material 3 light defaults.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF0284C7),
    onPrimary = Color.White,
    secondary = Color(0xFF059669),
    background = Color(0xFFF4F6F9),
    onBackground = Color(0xFF0F172A),
    surface = Color.White,
    onSurface = Color(0xFF0F172A),
    surfaceVariant = Color(0xFFEFF3F8),
    onSurfaceVariant = Color(0xFF475569),
    error = Color(0xFFDC2626),
    outline = Color(0xFFCBD5E1),
)

/**
 * Sets the same roles as the light scheme, so toggling darkTheme swaps every listed role.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF38BDF8),
    onPrimary = Color(0xFF062033),
    secondary = Color(0xFF10B981),
    background = Color(0xFF0B0F14),
    onBackground = Color(0xFFE2E8F0),
    surface = Color(0xFF121923),
    onSurface = Color(0xFFE2E8F0),
    surfaceVariant = Color(0xFF192330),
    onSurfaceVariant = Color(0xFF94A3B8),
    error = Color(0xFFEF4444),
    outline = Color(0xFF263344),
)

@Composable
fun WelnonexTheme(
    darkTheme: Boolean,
    content: @Composable () -> Unit,
) {
    // Typography and shapes are not passed, so they keep MaterialTheme defaults, and only the
    // color scheme follows darkTheme.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}
