/*
 * Renders one PPP secret as a card row, with its name and details on the left and action buttons
 * on the right. Each button launches a coroutine in the caller's scope, sends one router command
 * keyed by sid, and then calls refreshAll so the list reloads once that command returns.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.WelnonexAppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ColumnScope.PppCardContent(secret: Map<String, String>, scope: CoroutineScope, state: WelnonexAppState, sid: String, disabled: Boolean) {
    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // Missing keys show as empty text, and a blank comment shows "-". For example, service
        // pppoe, profile default and no comment give "pppoe • default • -".
        Column(Modifier.weight(1f)) { Text(secret["name"].orEmpty(), fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace); Text("${secret["service"].orEmpty()} • ${secret["profile"].orEmpty()} • ${secret["comment"].orEmpty().ifBlank { "-" }}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        // The disabled flag chooses both the icon and the command: PlayArrow sends enable, and
        // Close sends disable. If comm throws, refreshAll is never reached.
        Row { IconButton(onClick = { scope.launch { state.api.comm(if (disabled) "/ppp/secret/enable" else "/ppp/secret/disable", mapOf(".id" to sid)); state.refreshAll() } }) { Icon(if (disabled) Icons.Filled.PlayArrow else Icons.Filled.Close, null) }; IconButton(onClick = { scope.launch { state.api.comm("/ppp/secret/remove", mapOf(".id" to sid)); state.refreshAll() } }) { Icon(Icons.Filled.Delete, null) } }
    }
}
