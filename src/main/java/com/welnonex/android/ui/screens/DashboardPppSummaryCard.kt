/*
 * Wraps the PPP summary content in a card with 14 dp rounded corners and the theme's surface
 * color, passing state and currency through unchanged.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.WelnonexAppState

@Composable
internal fun LazyItemScope.DashboardPppSummaryCard(
    state: WelnonexAppState,
    currency: String
) {
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        PppSummaryCardContent(state, currency)
    }
}
