/*
 * Renders the dashboard's PPP section as a title over a two-by-two grid of gradient tiles: three
 * show counts read from the shared app state, and one shows a fixed add label. Every tile click
 * first writes a PPP sub tab index into that state, then switches the main tab to PPP.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Hub
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.PersonAddAlt1
import androidx.compose.material.icons.rounded.SettingsInputComponent
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.MainTab
import com.welnonex.android.ui.WelnonexAppState
import com.welnonex.android.ui.theme.WelnonexGradients

@Composable
internal fun LazyItemScope.DashboardPppTiles(state: WelnonexAppState) {
    SectionTitle(Icons.Rounded.Hub, "PPP")
    Spacer(Modifier.height(6.dp))

    // Each tile has weight 1f beside a 10 dp gap, so it takes half of the remaining width, and Top
    // alignment keeps tiles of unequal height level at the top.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The count is shown with toString, so zero appears as 0 rather than hiding the tile.
        GradientStatTile(
            Modifier.weight(1f),
            WelnonexGradients.blueCard,
            state.pppActiveCount.toString(),
            "PPP Aktif",
            Icons.Rounded.SettingsInputComponent
        ) { state.pppSubTab = 2; state.currentTab = MainTab.PPP }
        GradientStatTile(
            Modifier.weight(1f),
            WelnonexGradients.greenCard,
            state.pppProfilesCount.toString(),
            "Profil PPP",
            Icons.Rounded.Tune
        ) { state.pppSubTab = 3; state.currentTab = MainTab.PPP }
    }
    Spacer(Modifier.height(10.dp))
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Shows fixed text instead of a count.
        GradientStatTile(
            Modifier.weight(1f),
            WelnonexGradients.yellowCard,
            "+ PPP",
            "Tambah User",
            Icons.Rounded.PersonAddAlt1
        ) { state.pppSubTab = 1; state.currentTab = MainTab.PPP }
        // The four tiles pick sub tabs 2, 3, 1 and 0, so reordering the PPP sub tabs means
        // updating these numbers.
        GradientStatTile(
            Modifier.weight(1f),
            WelnonexGradients.redCard,
            state.pppIsolirCount.toString(),
            "PPP Isolir",
            Icons.Rounded.NotificationsActive
        ) { state.pppSubTab = 0; state.currentTab = MainTab.PPP }
    }
}
