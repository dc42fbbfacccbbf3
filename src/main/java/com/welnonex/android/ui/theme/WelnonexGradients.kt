/*
 * Holds fixed three-stop linear brushes that composables read directly to paint card and button
 * backgrounds.
 */
package com.welnonex.android.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Gradient brushes for the dashboard cards and the center voucher button.
 */
object WelnonexGradients {
    /**
     * With no start or end offsets, each gradient runs diagonally across the filled area's bounds,
     * with its colors evenly spaced at 0, 0.5 and 1.
     */
    val blueCard = Brush.linearGradient(listOf(Color(0xFF00B4DB), Color(0xFF0083B0), Color(0xFF004E92)))
    val greenCard = Brush.linearGradient(listOf(Color(0xFF38EF7D), Color(0xFF1EA866), Color(0xFF116644)))
    val yellowCard = Brush.linearGradient(listOf(Color(0xFFFBBF24), Color(0xFFF59E0B), Color(0xFFB45309)))
    val redCard = Brush.linearGradient(listOf(Color(0xFFFF5F6D), Color(0xFFD6304C), Color(0xFF8E1529)))
    val centerVoucherFab = Brush.linearGradient(listOf(Color(0xFF38BDF8), Color(0xFF0284C7), Color(0xFF0369A1)))
}
