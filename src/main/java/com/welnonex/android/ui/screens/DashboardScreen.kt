/*
 * Renders the router dashboard from a shared WelnonexAppState. Without a connection it shows a
 * centered prompt that either connects the active session or sends the user to the MORE tab. With
 * a connection it shows a scrolling list of stat tiles and info cards. Every value is read from
 * state while composing, and taps only write state.currentTab or call connectToSession, so
 * navigation and networking stay with the state holder. The private helpers at the end keep tile
 * and label styling in one place.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AttachMoney
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.PowerSettingsNew
import androidx.compose.material.icons.rounded.Router
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welnonex.android.ui.MainTab
import com.welnonex.android.ui.WelnonexAppState

@Composable
fun DashboardScreen(state: WelnonexAppState) {
    // sess is null when no router session is active, and currency then falls back to "Rp", so the
    // profit tile always has a prefix.
    val sess = state.activeSession
    val currency = sess?.currency ?: "Rp"

    // The disconnected view covers two cases chosen by sess: null means nothing is saved, so the
    // text and button point to router setup; non-null shows the session name and host:port with a
    // connect button.
    if (!state.isConnected) {
        // Tampilan placeholder saat belum konek
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Rounded.Router, null, Modifier.size(64.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(12.dp))
            Text(
                text = if (sess == null) "Belum Ada Router Tersimpan" 
                       else "Belum Terhubung ke ${sess.name}", 
                fontWeight = FontWeight.Bold, 
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = if (sess == null) "Tambahkan router MikroTik di tab Menu > Router" 
                       else "${sess.host}:${sess.port}",
                color = MaterialTheme.colorScheme.onSurfaceVariant, 
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(18.dp))

            if (sess != null) {
                // While isConnecting is true the button is disabled and its label switches to the
                // progress text, so taps cannot start a second connectToSession.
                Button(onClick = { state.connectToSession(sess) }, enabled = !state.isConnecting) {
                    Icon(Icons.Rounded.PowerSettingsNew, null)
                    Spacer(Modifier.width(8.dp))
                    Text(if (state.isConnecting) "Menghubungkan..." else "Hubungkan Sekarang")
                }
            } else {
                // Writing currentTab is the only navigation used here; routers are added from the
                // MORE tab.
                Button(onClick = { state.currentTab = MainTab.MORE }) {
                    Text("Atur Router di Menu")
                }
            }
        }
        // Returning early means nothing below reads resource, board or user fields until the state
        // reports a connection.
        return
    }

    // The bottom content padding is much larger than the top, leaving extra scroll space so the
    // last card can be scrolled well above the screen bottom.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
        contentPadding = PaddingValues(top = 12.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // --- GRID STATISTIK CEPAT ---
        item {
            // Two rows of two tiles; each tile gets weight(1f), so a pair splits the row width
            // equally after the 12.dp gap.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    GradientStatTile(
                        modifier = Modifier.weight(1f),
                        brush = Brush.linearGradient(listOf(Color(0xFF2E7D32), Color(0xFF43A047))),
                        value = "${state.hotspotActiveCount}",
                        label = "Pengguna Aktif",
                        icon = Icons.Rounded.CheckCircle,
                        onClick = { state.hotspotSubTab = 0; state.currentTab = MainTab.HOTSPOT }
                    )
                    GradientStatTile(
                        modifier = Modifier.weight(1f),
                        brush = Brush.linearGradient(listOf(Color(0xFF1565C0), Color(0xFF1E88E5))),
                        value = "${state.hotspotUsersCount}",
                        label = "Total Voucher",
                        icon = Icons.Rounded.People,
                        onClick = { state.hotspotSubTab = 0; state.currentTab = MainTab.HOTSPOT }
                    )
                }
                
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The value joins currency and formatThousands() with no separator, so with
                    // the fallback it reads "Rp" followed directly by the formatted profit.
                    GradientStatTile(
                        modifier = Modifier.weight(1f),
                        brush = Brush.linearGradient(listOf(Color(0xFF283593), Color(0xFF3F51B5))),
                        value = currency + state.todayTotal.formatThousands(),
                        label = "Profit Live",
                        icon = Icons.Rounded.AttachMoney,
                        onClick = {}
                    )
                    // This counts entries in hotspotActive, which is separate from
                    // hotspotActiveCount shown in the first tile, and tapping it opens the active
                    // sessions sub-tab rather than the users.
                    GradientStatTile(
                        modifier = Modifier.weight(1f),
                        brush = Brush.linearGradient(listOf(Color(0xFF00695C), Color(0xFF009688))),
                        value = "${state.hotspotActive.size}",
                        label = "Sedang Online",
                        icon = Icons.Rounded.Wifi,
                        onClick = { state.hotspotSubTab = 1; state.currentTab = MainTab.HOTSPOT }
                    )
                }
            }
        }

        item { DashboardCardItem(state) }
        item { Column { DashboardHotspotItem(state) } }
        item { Column { DashboardPppTiles(state) } }
        item { DashboardPppSummaryCard(state, currency) }

        // --- KARTU INFO SISTEM ---
        item {
            // Each InfoPill stacks its label above a monospaced value, so the three identity
            // fields appear one under another.
            InfoCard(title = "Identitas & Board") {
                InfoPill(label = "Identity", value = state.routerIdentity)
                InfoPill(label = "Board Name", value = state.boardName)
                InfoPill(label = "Model", value = state.boardModel)
            }
        }

        item {
            InfoCard(title = "Resource") {
                InfoRow(label = "Version", value = state.rosVersion)
                InfoRow(label = "Uptime", value = state.uptime.formatUptime())
                // The two pills share a row and sit side by side, each sized to its own text.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    InfoPill(label = "Free RAM", value = state.freeMemory)
                    InfoPill(label = "Total RAM", value = state.totalMemory)
                }
                // The bar fraction comes from computePercent applied to the same free and total
                // memory strings that the pills above display.
                UsageBar(label = "RAM Usage", fraction = computePercent(state.freeMemory, state.totalMemory))
            }
        }

        item {
            InfoCard(title = "Storage & Processor") {
                InfoRow(label = "CPU Speed", value = state.cpuFrequency)
                InfoRow(label = "CPU Load", value = state.cpuLoad)
                // The bar parses the same cpuLoad string shown in the row above, so the text and
                // the bar always come from one value.
                UsageBar(label = "CPU Load", fraction = computePercentFromString(state.cpuLoad))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    InfoPill(label = "Free HDD", value = state.freeHdd)
                    InfoPill(label = "Total HDD", value = state.totalHdd)
                }
            }
        }
    }
}

/**
 * Lays out an 18.dp primary-tinted icon, a 6.dp gap and a bold small title in one row, vertically
 * centered.
 */
@Composable
internal fun SectionTitle(icon: ImageVector, title: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Icon(icon, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(6.dp))
        Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
    }
}

/**
 * The label uses the muted onSurfaceVariant color and the value is monospaced and semi-bold, which
 * sets the reading value apart from its caption.
 */
@Composable
private fun InfoPill(label: String, value: String) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(text = label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Text(text = value, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Modifier order matters here: the caller's modifier comes first so the parent Row's weight
 * applies; clip runs before background so the gradient and the click ripple follow the 14.dp
 * rounded corners; clickable runs before padding so the whole tile, padding included, takes taps.
 */
@Composable
internal fun GradientStatTile(modifier: Modifier = Modifier, brush: Brush, value: String, label: String, icon: ImageVector, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(brush)
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        // SpaceBetween pushes the text column to the start and the icon to the far end of the
        // tile.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text(text = value, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = FontFamily.Monospace, color = Color.White)
                Spacer(Modifier.height(2.dp))
                Text(text = label, fontSize = 12.sp, fontWeight = FontWeight.Medium, color = Color.White.copy(alpha = .9f))
            }
            // The icon is drawn in white at 35% alpha, so it stays fainter than the 90% alpha
            // label and the fully white value.
            Icon(icon, null, Modifier.size(34.dp), tint = Color.White.copy(alpha = .35f))
        }
    }
}
