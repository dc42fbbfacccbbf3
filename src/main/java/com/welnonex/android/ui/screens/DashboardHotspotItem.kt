/*
 * Renders the dashboard's Hotspot section as a title and two rows of tappable gradient tiles. The
 * top row shows the active and user counts read from the shared state, and the bottom row offers
 * voucher shortcuts. Tapping a tile only assigns fields on WelnonexAppState; no navigation call is
 * made here.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ConfirmationNumber
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welnonex.android.ui.MainTab
import com.welnonex.android.ui.WelnonexAppState
import com.welnonex.android.ui.theme.WelnonexGradients

@Composable
fun LazyItemScope.DashboardHotspotItem(state: WelnonexAppState) {
    SectionTitle(Icons.Rounded.Wifi, "Hotspot")
    Spacer(Modifier.height(6.dp))
    // Stat tiles switch to the Hotspot tab and select its matching sub-tab
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each tile takes weight 1, so the two tiles in a row split its width equally after the
        // 10dp gap. This tile writes sub-tab index 1 in the same click handler as the tab switch.
        GradientStatTile(
            Modifier.weight(1f),
            WelnonexGradients.blueCard,
            state.hotspotActiveCount.toString(),
            "Aktif",
            Icons.Rounded.Devices,
        ) { state.hotspotSubTab = 1; state.currentTab = MainTab.HOTSPOT }
        // The users tile selects sub-tab index 0 of the Hotspot tab instead.
        GradientStatTile(
            Modifier.weight(1f),
            WelnonexGradients.greenCard,
            state.hotspotUsersCount.toString(),
            "Users",
            Icons.Rounded.Group,
        ) { state.hotspotSubTab = 0; state.currentTab = MainTab.HOTSPOT }
    }
    Spacer(Modifier.height(10.dp))
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both bottom tiles show fixed labels instead of counts and only switch to the Voucher
        // tab. Neither sets a sub-tab, so they lead to the same place.
        GradientStatTile(
            Modifier.weight(1f),
            WelnonexGradients.yellowCard,
            "+ 1",
            "Buat Satuan",
            Icons.Rounded.PersonAdd,
        ) { state.currentTab = MainTab.VOUCHER }
        GradientStatTile(
            Modifier.weight(1f),
            WelnonexGradients.redCard,
            "Batch",
            "Generate",
            Icons.Rounded.ConfirmationNumber,
        ) { state.currentTab = MainTab.VOUCHER }
    }
}
