/*
 * The app's scaffold: the screen of state.currentTab, a progress bar while state.isLoading, the
 * bottom bar with the five tabs (VOUCHER as the round centre button) and a snackbar that shows
 * state.snackbarMessage and then clears it.
 */
package com.welnonex.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ConfirmationNumber
import androidx.compose.material.icons.rounded.Hub
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.screens.DashboardScreen
import com.welnonex.android.ui.screens.HotspotScreen
import com.welnonex.android.ui.screens.MoreScreen
import com.welnonex.android.ui.screens.PppScreen
import com.welnonex.android.ui.screens.VoucherScreen
import com.welnonex.android.ui.theme.WelnonexGradients

/**
 * Holds no tab or message state of its own: the tab, the loading flag and the message all live in
 * WelnonexAppState, so this recomposes whenever they change there.
 */
@Composable
fun WelnonexApp(state: WelnonexAppState, onRequestBtPermission: () -> Unit) {
    // Remembered so the snackbar host state survives recomposition.
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the message, so the effect restarts when a new message is set; the restart cancels
    // a snackbar that is still showing for the old one.
    LaunchedEffect(state.snackbarMessage) {
        // A null message means there is nothing to show, and the effect ends at once.
        val msg = state.snackbarMessage ?: return@LaunchedEffect
        // showSnackbar suspends until the snackbar is dismissed or times out, so clearNotice runs
        // only after the message has been seen.
        snackbar.showSnackbar(msg)
        state.clearNotice()
    }
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            NavigationBar {
                // One item per MainTab entry, in declaration order. A click only sets
                // state.currentTab, which the when below reads.
                MainTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = state.currentTab == tab,
                        onClick = { state.currentTab = tab },
                        icon = {
                            if (tab == MainTab.VOUCHER) {
                                // VOUCHER gets a 48 dp circle filled with the centre gradient and
                                // a white icon instead of a plain icon; its label is still
                                // tab.name like the others.
                                Box(Modifier.size(48.dp).clip(CircleShape).background(WelnonexGradients.centerVoucherFab), Alignment.Center) {
                                    Icon(Icons.Rounded.ConfirmationNumber, null, tint = Color.White)
                                }
                            } else {
                                // The content description is null because the label text beside
                                // the icon names the tab.
                                Icon(tabIcon(tab), null)
                            }
                        },
                        label = { Text(tab.name) },
                    )
                }
            }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The bar sits above the screen and pushes it down while loading.
            if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            // Only MORE receives the Bluetooth permission callback from MainActivity.
            when (state.currentTab) {
                MainTab.HOME -> DashboardScreen(state)
                MainTab.HOTSPOT -> HotspotScreen(state)
                MainTab.VOUCHER -> VoucherScreen(state)
                MainTab.PPP -> PppScreen(state)
                MainTab.MORE -> MoreScreen(state, onRequestBtPermission)
            }
        }
    }
}

/**
 * HOME, HOTSPOT and PPP get their own icons, and every other tab falls to Menu. VOUCHER would also
 * fall there, but the bar draws its own icon and never calls this for it.
 */
private fun tabIcon(tab: MainTab) = when (tab) {
    MainTab.HOME -> Icons.Rounded.Home
    MainTab.HOTSPOT -> Icons.Rounded.Wifi
    MainTab.PPP -> Icons.Rounded.Hub
    else -> Icons.Rounded.Menu
}
