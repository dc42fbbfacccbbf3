/*
 * The MORE tab: the saved router sessions (add, edit in the session editor dialog, connect,
 * delete), the Bluetooth printer card, the Telegram bot card of the active session and the theme
 * switch. Everything is kept by WelnonexAppState, which writes it to SessionStorage.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.data.RouterSession
import com.welnonex.android.network.TelegramHelper
import com.welnonex.android.ui.WelnonexAppState

/**
 * Dialog state is kept locally: showSessionDialog holds the session being edited, where null means
 * the dialog is closed, and isNewSession picks the dialog's title.
 */
@Composable
fun MoreScreen(state: WelnonexAppState, onRequestBtPermission: () -> Unit) {
    // Scope tied to this screen's composition; it is handed to BotCardItem.
    val scope = rememberCoroutineScope()
    val isNewSession = remember { mutableStateOf(false) }
    val showSessionDialog = remember { mutableStateOf<RouterSession?>(null) }

    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 14.dp),
        contentPadding = PaddingValues(top = 12.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text("Router Session", fontWeight = FontWeight.Bold)
                // A fresh RouterSession() has a new random UUID id and default fields, and
                // isNewSession makes the dialog titled "Tambah Router".
                Button(onClick = { isNewSession.value = true; showSessionDialog.value = RouterSession() }) { Text("Tambah Router") }
            }
        }
        // Rows by index; each SessionItem receives the whole list, its index, the state and both
        // dialog states.
        items(state.sessions.size) { SessionItem(state.sessions, it, state, isNewSession, showSessionDialog) }
        item {
            Card(shape = RoundedCornerShape(14.dp)) { PrinterBluetoothCardContent(state, onRequestBtPermission) }
        }
        // The bot card is added only while a session is active; with none, the list skips it.
        state.activeSession?.let { session -> item { BotCardItem(session, scope, state) } }
        item {
            Card(shape = RoundedCornerShape(14.dp)) {
                Row(Modifier.fillMaxWidth().padding(14.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text("Mode Gelap", fontWeight = FontWeight.Bold)
                    // The switch shows state.darkTheme and only asks the state to flip it;
                    // MainActivity's theme reads the same value.
                    Switch(checked = state.darkTheme, onCheckedChange = { state.toggleTheme() })
                }
            }
        }
    }

    // Composed outside the LazyColumn whenever a session is set; the dismiss callback sets it back
    // to null, which removes the dialog.
    showSessionDialog.value?.let { session -> SessionEditorDialog(state, session, isNewSession.value) { showSessionDialog.value = null } }
}

/** Edits a copy of the session in the eight editor fields and the Telegram switch; save upserts it. */
@Composable
private fun SessionEditorDialog(state: WelnonexAppState, session: RouterSession, isNew: Boolean, onDismiss: () -> Unit) {
    // Every field's remember is keyed on session, so opening the editor for a different session
    // resets all fields to that session's values.
    val name = remember(session) { mutableStateOf(session.name) }
    val host = remember(session) { mutableStateOf(session.host) }
    // The port is edited as text; on save, toIntOrNull turns it back, and anything non-numeric
    // becomes 8728.
    val port = remember(session) { mutableStateOf(session.port.toString()) }
    val user = remember(session) { mutableStateOf(session.username) }
    // The password is the only text field saved without trimming.
    val pass = remember(session) { mutableStateOf(session.password) }
    val hsName = remember(session) { mutableStateOf(session.hotspotName) }
    val tgToken = remember(session) { mutableStateOf(session.tgToken) }
    val tgChatId = remember(session) { mutableStateOf(session.tgChatId) }
    val tgEnabled = remember(session) { mutableStateOf(session.tgEnabled) }
    // Save with a blank name does nothing and keeps the dialog open. Otherwise copy keeps the
    // fields the editor does not show, such as id, dnsName and currency, and the dialog closes
    // after the save.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                if (name.value.isBlank()) return@Button
                state.saveSession(
                    session.copy(
                        name = name.value.trim(), host = host.value.trim(), port = port.value.toIntOrNull() ?: 8728,
                        username = user.value.trim(), password = pass.value, hotspotName = hsName.value.trim(),
                        tgEnabled = tgEnabled.value, tgToken = tgToken.value.trim(), tgChatId = tgChatId.value.trim()
                    )
                )
                onDismiss()
            }) { Text("Simpan") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Batal") } },
        title = { Text(if (isNew) "Tambah Router" else "Edit Router") },
        text = {
            LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each SessionEditor…Field call returns the item content bound to its state; the
                // order of these items is the order on screen.
                item(content = SessionEditorNameField(name))
                item(content = SessionEditorHostField(host))
                item(content = SessionEditorPortField(port))
                item(content = SessionEditorUserField(user))
                item(content = SessionEditorPassField(pass))
                item(content = SessionEditorHsNameField(hsName))
                item {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                        Text("Bot Telegram")
                        // Changes only the local copy; nothing is stored until Simpan.
                        Switch(checked = tgEnabled.value, onCheckedChange = { tgEnabled.value = it })
                    }
                }
                item(content = SessionEditorTgTokenField(tgToken))
                item(content = SessionEditorTgChatIdField(tgChatId))
            }
        }
    )
}

/** Sends a test message to the session's bot and shows how it went. */
internal suspend fun sendTelegramTest(session: RouterSession, state: WelnonexAppState) {
    // Nothing is sent unless the session has the bot enabled and both token and chat id are
    // non-blank.
    if (!session.tgEnabled || session.tgToken.isBlank() || session.tgChatId.isBlank()) {
        state.notify("Bot Telegram belum diatur di Menu > Router Session")
        return
    }
    // The message is labelled with the hotspot name, or with state.routerIdentity when the hotspot
    // name is blank.
    val label = session.hotspotName.ifBlank { state.routerIdentity }
    // Suspends until Telegram answers; the bold tags work because TelegramHelper sends in HTML
    // parse mode.
    val res = TelegramHelper.sendMessage(session.tgToken, session.tgChatId, "<b>[$label] Tes Bot</b>\nBot Telegram terhubung.")
    // On failure the message is the exception text; for an API rejection, that is Telegram's
    // description or "HTTP code".
    state.notify(if (res.isSuccess) "Pesan tes terkirim ke Telegram" else "Gagal: ${res.exceptionOrNull()?.message}")
}
