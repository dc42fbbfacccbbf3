/*
 * Shows the router's hotspot users, active sessions and profiles in three tabs, and lets the user
 * delete entries or add a profile. HotspotScreen reads the lists and the selected tab from the
 * shared WelnonexAppState and hands each row to a card composable, together with one coroutine
 * scope. Every delete and save goes through runOp and state.api.comm with a command path,
 * then calls reloadHotspot with the tab index so that tab's list is fetched again. Adding a
 * profile builds login and expiry scripts with RosScriptHelper, posts the profile and then
 * a daily scheduler entry, and only then closes the dialog.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.network.RosScriptHelper
import com.welnonex.android.network.RosScriptHelper.HotspotProfileScripts
import com.welnonex.android.ui.WelnonexAppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The selected tab lives in state.hotspotSubTab rather than in local state, so it is shared with
 * anything else that reads that state; 0 is users, 1 is active sessions and 2 is profiles.
 */
@Composable
fun HotspotScreen(state: WelnonexAppState) {
    // The users and active tabs share one query, so switching between them keeps the text and
    // filters the new list with it.
    var search by remember { mutableStateOf("") }
    var showAddProfile by remember { mutableStateOf(false) }
    // This scope is passed to every row card, so the deletes launched from rows run in this
    // screen's composition scope.
    val scope = rememberCoroutineScope()

    Column(Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = state.hotspotSubTab) {
            Tab(selected = state.hotspotSubTab == 0, onClick = { state.hotspotSubTab = 0 }, text = { Text(state.labels.s("hs_users")) })
            Tab(selected = state.hotspotSubTab == 1, onClick = { state.hotspotSubTab = 1 }, text = { Text(state.labels.s("hs_active")) })
            Tab(selected = state.hotspotSubTab == 2, onClick = { state.hotspotSubTab = 2 }, text = { Text(state.labels.s("hs_profiles")) })
        }

        // The profiles tab has no search field and shows the add button in its place.
        if (state.hotspotSubTab != 2) {
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                singleLine = true,
                placeholder = { Text("Search") },
                leadingIcon = { Icon(Icons.Default.Search, null) }
            )
        } else {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Only sets showAddProfile; the dialog itself is drawn after the Column, at the
                // end of this function.
                Button(
                    onClick = { showAddProfile = true }
                ) { Text("Add Profile") }
            }
        }

        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 14.dp),
            contentPadding = PaddingValues(bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            when (state.hotspotSubTab) {
                0 -> {
                    // Filtering trims the query and then does a case-insensitive substring match
                    // on name or profile. A blank query keeps every row, and a missing key counts
                    // as an empty string, so the query "vip" matches a user whose profile is
                    // "VIP-1d".
                    val q = search.trim()
                    val filtered = state.hotspotUsers.filter {
                        q.isEmpty() || (it["name"] ?: "").contains(q, true) || (it["profile"] ?: "").contains(q, true)
                    }
                    items(filtered) { HotspotUserItem(it, scope, state) }
                }
                1 -> {
                    val q = search.trim()
                    val filtered = state.hotspotActive.filter {
                        // Active sessions match on the user name or the IP address; for example,
                        // "192.168" keeps every session whose address contains it.
                        q.isEmpty() || (it["user"] ?: "").contains(q, true) || (it["address"] ?: "").contains(q, true)
                    }
                    items(filtered) { Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = SurfaceRaised)) { HotspotUserInfoContent(it, scope, state, it[".id"] ?: "") } }
                }
                else -> HotspotItemContent(state.hotspotProfiles, scope, state).let { row -> items(state.hotspotProfiles.size) { with(row) { invoke(it) } } }
            }
        }
    }

    // The dialog hides itself through this callback, either on cancel or after a save has
    // finished.
    if (showAddProfile) {
        AddHotspotProfileDialog(state) { showAddProfile = false }
    }
}

@Composable
private fun AddHotspotProfileDialog(state: WelnonexAppState, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    // These defaults prefill the form. shared has no input field, so it is always sent as "1".
    var shared by remember { mutableStateOf("1") }
    var rateLimit by remember { mutableStateOf("") }
    var expMode by remember { mutableStateOf("remc") }
    var validity by remember { mutableStateOf("1d") }
    var price by remember { mutableStateOf("2000") }
    var lockUser by remember { mutableStateOf(false) }
    var tgSale by remember { mutableStateOf(true) }

    // Save does nothing on a blank name and leaves the dialog open. Otherwise the name is trimmed
    // and its inner spaces become hyphens, so " Paket 1 Hari " becomes "Paket-1-Hari". A blank
    // price is sent as "0". The sale-notification flag is true only when the switch is on and the
    // active session has tgEnabled true, so a null session yields false. The hotspot name falls
    // back to state.routerIdentity. The dialog stays open until saveHotspotProfile calls
    // onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                if (name.isBlank()) return@Button
                val sess = state.activeSession
                val cleanName = name.trim().replace(" ", "-")
                val scripts = RosScriptHelper.buildHotspotProfileScripts(
                    cleanName, expMode, price.ifBlank { "0" }, if (price.isNotBlank()) price else "0",
                    validity, if (lockUser) "Enable" else "Disable", tgSale && sess?.tgEnabled == true,
                    sess?.tgToken ?: "", sess?.tgChatId ?: "", sess?.hotspotName ?: state.routerIdentity
                )
                scope.launch { saveHotspotProfile(state, cleanName, scripts, onDismiss, shared, rateLimit, expMode) }
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
        title = { Text("Add Profile") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Profile name") }, singleLine = true)
                OutlinedTextField(value = rateLimit, onValueChange = { rateLimit = it }, label = { Text("Rate limit (e.g. 1M/2M)") }, singleLine = true)
                OutlinedTextField(value = validity, onValueChange = { validity = it }, label = { Text("Validity (e.g. 1d)") }, singleLine = true)
                OutlinedTextField(value = price, onValueChange = { price = it }, label = { Text("Price") }, singleLine = true)
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text("Mode: remc (Remove & Record)")
                    // The switch only toggles between "remc" and "rem"; it never produces "none".
                    Switch(checked = expMode == "remc", onCheckedChange = { expMode = if (it) "remc" else "rem" })
                }
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text("Lock MAC User")
                    Switch(checked = lockUser, onCheckedChange = { lockUser = it })
                }
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text("Notif Penjualan Telegram")
                    Switch(checked = tgSale, onCheckedChange = { tgSale = it })
                }
            }
        }
    )
}

@Composable
private fun HotspotUserItem(item: Map<String, String>, scope: CoroutineScope, state: WelnonexAppState) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = SurfaceRaised)) {
        HotspotRowContent(item, scope, state, item[".id"] ?: "", item["disabled"] == "true")
        Row(Modifier.fillMaxWidth().padding(12.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A missing profile key is printed by the string template as the text "null",
                // while limit and uptime go through orDash.
                Text("Profile: ${item["profile"]}  Limit: ${item["limit-uptime"].orDash()}  Used: ${item["uptime"].orDash()}", color = OnSurfaceDim, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = {
                scope.launch {
                    // The row's ".id" names the entry to remove, and a row without one sends an
                    // empty id; afterwards tab 0 is reloaded.
                    runOp(state) { state.api.comm("/ip/hotspot/user/remove", mapOf(".id" to (item[".id"] ?: ""))) }
                    reloadHotspot(state, 0)
                }
            }) { Icon(Icons.Default.Delete, null, tint = DangerRed) }
        }
    }
}

@Composable
private fun HotspotActiveItem(item: Map<String, String>, scope: CoroutineScope, state: WelnonexAppState) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = SurfaceRaised)) {
        Row(Modifier.fillMaxWidth().padding(12.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item["user"] ?: "", fontWeight = FontWeight.Bold, color = OnSurface)
                // IP and MAC are interpolated directly, so missing keys show as "null".
                Text("IP: ${item["address"]}  MAC: ${item["mac-address"]}", color = OnSurfaceDim, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = {
                scope.launch {
                    // Follows the same pattern as user removal, applied to the active list and
                    // reloading tab 1.
                    runOp(state) { state.api.comm("/ip/hotspot/active/remove", mapOf(".id" to (item[".id"] ?: ""))) }
                    reloadHotspot(state, 1)
                }
            }) { Icon(Icons.Default.Delete, null, tint = DangerRed) }
        }
    }
}

@Composable
private fun HotspotProfileItem(item: Map<String, String>, scope: CoroutineScope, state: WelnonexAppState) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = SurfaceRaised)) {
        Row(Modifier.fillMaxWidth().padding(12.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item["name"] ?: "", fontWeight = FontWeight.Bold, color = OnSurface)
                // Shared users is interpolated without orDash, so a missing value prints "null".
                Text("Limit: ${item["rate-limit"].orDash()}  Shared: ${item["shared-users"]}", color = OnSurfaceDim, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = {
                scope.launch {
                    // Removes the profile by its ".id" and reloads tab 2.
                    runOp(state) { state.api.comm("/ip/hotspot/user/profile/remove", mapOf(".id" to (item[".id"] ?: ""))) }
                    reloadHotspot(state, 2)
                }
            }) { Icon(Icons.Default.Delete, null, tint = DangerRed) }
        }
    }
}

/**
 * The requests are posted in a fixed order: the profile first, then its scheduler entry, then the
 * list reloads, then the dialog closes. This runs in the dialog's own coroutine scope.
 */
private suspend fun saveHotspotProfile(
    state: WelnonexAppState,
    cleanName: String,
    scripts: HotspotProfileScripts,
    onDismiss: () -> Unit,
    shared: String,
    rateLimit: String,
    expMode: String
) {
    runOp(state) {
        // The profile carries the generated on-login script, and rateLimit is sent exactly as
        // typed, even when blank.
        state.api.comm(
            "/ip/hotspot/user/profile/add",
            mapOf("name" to cleanName, "shared-users" to shared, "rate-limit" to rateLimit, "on-login" to scripts.onLogin)
        )
    }
    // From the dialog, expMode is always "remc" or "rem", so this branch always runs for profiles
    // added there.
    if (expMode != "none") {
        // The scheduler is named "$" plus the profile name, for example "$Paket-1-Hari". It starts
        // at midnight, runs scripts.bgService every day, and is added enabled.
        runOp(state) { state.api.comm("/system/scheduler/add", mapOf("name" to "\$${cleanName}", "start-time" to "00:00:00", "interval" to "1d", "on-event" to scripts.bgService, "disabled" to "false")) }
    }
    // The reload runs before the dialog closes: closing it cancels this scope.
    reloadHotspot(state, 2)
    onDismiss()
}

/**
 * Runs one router command with the loading flag set, and shows its failure as a notice.
 */
private suspend fun runOp(state: WelnonexAppState, op: suspend () -> Result<*>) {
    state.isLoading = true
    op().onFailure { state.notify("Gagal: ${it.message}") }
    state.isLoading = false
}

/**
 * Reads the list of one hotspot tab again: 0 users, 1 active sessions, 2 user profiles.
 */
private suspend fun reloadHotspot(state: WelnonexAppState, tab: Int) {
    val path = listOf("/ip/hotspot/user", "/ip/hotspot/active", "/ip/hotspot/user/profile")[tab]
    val rows = state.api.comm("$path/print").getOrNull() ?: return
    when (tab) {
        0 -> { state.hotspotUsers = rows; state.hotspotUsersCount = rows.size }
        1 -> { state.hotspotActive = rows; state.hotspotActiveCount = rows.size }
        else -> state.hotspotProfiles = rows
    }
}

private fun String?.orDash(): String = if (isNullOrBlank()) "-" else this

private val SurfaceRaised: Color @Composable get() = MaterialTheme.colorScheme.surfaceVariant
private val OnSurface: Color @Composable get() = MaterialTheme.colorScheme.onSurface
private val OnSurfaceDim: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant
private val DangerRed: Color @Composable get() = MaterialTheme.colorScheme.error
