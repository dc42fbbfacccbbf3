/*
 * Shows the dashboard card content inside a rounded, surface-colored Material 3 card, meant as one
 * lazy-list item.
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
fun LazyItemScope.DashboardCardItem(state: WelnonexAppState) {
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        // The shared app state is passed through unchanged, so the content reads the same values
        // the other screens update.
        DashboardCardContent(state)
    }
}
