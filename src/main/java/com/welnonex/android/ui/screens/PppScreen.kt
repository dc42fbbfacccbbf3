/*
 * Shows the router's PPP menus in four tabs over state.pppSubTab, in the order the dashboard's PPP
 * tiles pick them: 0 secrets (with the renew dialog), 1 add secret, 2 active sessions and 3
 * profiles (with the add-profile dialog). Rows are the shared PPP row parts; every change goes to
 * state.api.comm and is followed by state.refreshAll.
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExposedDropdownMenuBox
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.network.RosScriptHelper
import com.welnonex.android.ui.WelnonexAppState
import kotlinx.coroutines.launch

/**
 * renewSecret holds the secret the renew dialog is open for (null means closed), and
 * showAddProfile opens the add-profile dialog. The sub tab lives in state.pppSubTab, not here, so
 * it keeps its value when this screen leaves composition.
 */
@Composable
fun PppScreen(state: WelnonexAppState) {
    // Shared by the row parts and the profile remove handler; coroutines launched in it are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    var renewSecret by remember { mutableStateOf<Map<String, String>?>(null) }
    var showAddProfile by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {
        // Tab i sets pppSubTab to i, so the order of the labels is the index mapping used below.
        TabRow(selectedTabIndex = state.pppSubTab) {
            listOf("Secret", "Tambah", "Aktif", "Profil").forEachIndexed { i, label ->
                Tab(selected = state.pppSubTab == i, onClick = { state.pppSubTab = i }, text = { Text(label) })
            }
        }
        // Tab 1 shows only the form and returns early, so neither the list nor the profile button
        // is composed.
        if (state.pppSubTab == 1) {
            AddPppSecretForm(state)
            return@Column
        }
        // The add-profile button appears only on tab 3, above its list.
        if (state.pppSubTab == 3) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), Arrangement.End) {
                Button(onClick = { showAddProfile = true }) { Text("Add PPP Profile") }
            }
        }
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 14.dp),
            contentPadding = PaddingValues(top = 8.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 0 shows secrets and 2 shows active sessions; any other value shows profiles, which
            // in practice means 3, because tab 1 returned above.
            when (state.pppSubTab) {
                0 -> items(state.pppSecrets) { secret ->
                    Card(Modifier.fillMaxWidth()) {
                        // The id is empty when a row has no .id, and disabled is true only for the
                        // exact string "true".
                        PppCardContent(secret, scope, state, secret[".id"].orEmpty(), secret["disabled"] == "true")
                        // Only stores the secret; the dialog below appears on the next
                        // composition.
                        TextButton(onClick = { renewSecret = secret }, modifier = Modifier.padding(start = 4.dp)) { Text("Perpanjang") }
                    }
                }
                2 -> items(state.pppActive) { active ->
                    Card(Modifier.fillMaxWidth()) {
                        // PppEntryRow is built from the row's data, and its Content is called in
                        // that object's scope.
                        with(PppEntryRow(active, scope, state, active[".id"].orEmpty())) { Content() }
                    }
                }
                else -> items(state.pppProfiles) { profile ->
                    Card(Modifier.fillMaxWidth()) {
                        Row(Modifier.fillMaxWidth().padding(12.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(profile["name"].orEmpty(), fontWeight = FontWeight.Bold)
                                // A missing or blank rate-limit shows "-".
                                Text("Rate: ${profile["rate-limit"].orEmpty().ifBlank { "-" }}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                            // PppProfileRemoveClick returns the click handler for this profile's
                            // id.
                            IconButton(onClick = PppProfileRemoveClick(scope, state, profile[".id"].orEmpty())) { Icon(Icons.Default.Delete, "Hapus profil") }
                        }
                    }
                }
            }
        }
    }

    // The dialogs come after the Column so they compose over it, and each clears its own flag on
    // dismiss.
    renewSecret?.let { secret -> RenewPppDialog(state, secret) { renewSecret = null } }
    if (showAddProfile) AddPppProfileDialog(state) { showAddProfile = false }
}

@Composable
private fun AddPppSecretForm(state: WelnonexAppState) {
    // The fields live in remember, so they reset when tab 1 leaves composition.
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Defaults "pppoe" and "default" are sent exactly as typed.
    var service by remember { mutableStateOf("pppoe") }
    var profile by remember { mutableStateOf("default") }
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true)
        OutlinedTextField(service, { service = it }, Modifier.fillMaxWidth(), label = { Text("Service") }, singleLine = true)
        OutlinedTextField(profile, { profile = it }, Modifier.fillMaxWidth(), label = { Text("Profile") }, singleLine = true)
        // A blank name sends nothing. Only the name is trimmed; password, service and profile go
        // as typed, blanks included.
        Button(onClick = {
            if (name.isBlank()) return@Button
            val secret = name.trim()
            scope.launch {
                // The keys have no "?", so comm sends each pair as an "=key=value" attribute.
                val res = state.api.comm("/ppp/secret/add", mapOf("name" to secret, "password" to password, "service" to service, "profile" to profile))
                state.notify(if (res.isSuccess) "PPP $secret ditambahkan" else "Gagal: ${res.exceptionOrNull()?.message}")
                // Only the name is cleared on success, so the other fields stay filled for the
                // next secret.
                if (res.isSuccess) name = ""
                // The refresh runs whether or not the add worked.
                state.refreshAll()
            }
        }, modifier = Modifier.fillMaxWidth()) { Text("Simpan Secret") }
    }
}

/** Picks one of the profiles whose names don't hold "isolir" and renews the secret to it. */
@Composable
private fun RenewPppDialog(state: WelnonexAppState, secret: Map<String, String>, onDismiss: () -> Unit) {
    // Names holding "isolir" in any letter case are left out, so "Isolir-1" is excluded, and
    // profiles without a name are dropped. Example: default, isolir, 10M gives [default, 10M].
    val nonIsolir = state.pppProfiles.mapNotNull { it["name"] }.filter { !it.contains("isolir", true) }
    // Starts on the first candidate, or empty when there is none, in which case Perpanjang does
    // nothing. remember has no key, so the choice stays while the dialog is open.
    val selectedProf = remember { mutableStateOf(nonIsolir.firstOrNull().orEmpty()) }
    val menuOpen = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                if (selectedProf.value.isBlank()) return@Button
                state.renewPppSecret(secret[".id"].orEmpty(), secret["name"].orEmpty(), selectedProf.value)
                onDismiss()
            }) { Text("Perpanjang") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Batal") } },
        title = { Text("Perpanjang ${secret["name"].orEmpty()}") },
        text = {
            ExposedDropdownMenuBox(expanded = menuOpen.value, onExpandedChange = { menuOpen.value = it }) {
                // The menu content receives the selection and the open flag so it can change them,
                // plus the candidate names.
                RenewPppDialogMenuContent(selectedProf, menuOpen, nonIsolir)
            }
        }
    )
}

/**
 * Posts the profile with the on-up and on-down scripts of buildPppProfileScripts and, when they
 * give a background script, a daily scheduler that runs it; closes only after the router answered.
 */
@Composable
private fun AddPppProfileDialog(state: WelnonexAppState, onDismiss: () -> Unit) {
    // The add runs in this dialog's scope.
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var rateLimit by remember { mutableStateOf("") }
    // validity and isolirProfile default to "30d" and "isolir"; both are trimmed before being
    // passed to buildPppProfileScripts.
    var validity by remember { mutableStateOf("30d") }
    var isolirProfile by remember { mutableStateOf("isolir") }
    // The switch only counts when the active session also has its bot enabled.
    var tgLoginOut by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                if (name.isBlank()) return@Button
                val sess = state.activeSession
                val cleanName = name.trim().replace(" ", "-")
                val scripts = RosScriptHelper.buildPppProfileScripts(
                    cleanName, validity.trim(), isolirProfile.trim(), tgLoginOut && sess?.tgEnabled == true,
                    sess?.tgToken ?: "", sess?.tgChatId ?: "", sess?.hotspotName ?: state.routerIdentity
                )
                scope.launch {
                    // rateLimit is sent untrimmed, and an empty value is sent as an empty
                    // attribute.
                    val res = state.api.comm(
                        "/ppp/profile/add",
                        mapOf("name" to cleanName, "rate-limit" to rateLimit, "on-up" to scripts.onUp, "on-down" to scripts.onDown)
                    )
                    // The scheduler is added only when the profile add worked and the scripts
                    // include a background script; its own result does not change the notice.
                    if (res.isSuccess && scripts.bgService.isNotEmpty()) {
                        // Named "pppexp-" plus the profile name, it runs every 1d from 00:00:00
                        // with the background script as on-event.
                        state.api.comm("/system/scheduler/add", mapOf("name" to "pppexp-$cleanName", "start-time" to "00:00:00", "interval" to "1d", "on-event" to scripts.bgService, "disabled" to "false"))
                    }
                    // The notice reports only the result of the profile add.
                    state.notify(if (res.isSuccess) "Profil PPP $cleanName ditambahkan" else "Gagal: ${res.exceptionOrNull()?.message}")
                    onDismiss()
                    state.refreshAll()
                }
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
        title = { Text("Add PPP Profile") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Profile name") }, singleLine = true)
                OutlinedTextField(value = rateLimit, onValueChange = { rateLimit = it }, label = { Text("Rate limit (e.g. 5M/10M)") }, singleLine = true)
                OutlinedTextField(value = validity, onValueChange = { validity = it }, label = { Text("Validity (e.g. 30d)") }, singleLine = true)
                OutlinedTextField(value = isolirProfile, onValueChange = { isolirProfile = it }, label = { Text("Isolir profile") }, singleLine = true)
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text("Notif Login/Logout Telegram")
                    Switch(checked = tgLoginOut, onCheckedChange = { tgLoginOut = it })
                }
            }
        }
    )
}
