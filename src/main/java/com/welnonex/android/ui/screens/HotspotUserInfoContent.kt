/*
 * Draws one active hotspot session as a row: the user name in bold monospace, its address and
 * uptime below, and a delete button at the end. Pressing delete launches a coroutine in the
 * caller's scope that removes the session by its id through the router API, then refreshes all app
 * state.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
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

@Composable
internal fun ColumnScope.HotspotUserInfoContent(userInfo: Map<String, String>, scope: CoroutineScope, state: WelnonexAppState, aid: String) {
    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text all spare width, which keeps the delete button pinned to the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(userInfo["user"] ?: "", fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            // Missing keys become empty text, so an entry with neither address nor uptime still
            // shows the separator alone.
            Text((userInfo["address"] ?: "") + " • " + (userInfo["uptime"] ?: ""), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // Removes the active session, then reloads the data
        IconButton(onClick = RemoveActiveAction(scope, state, aid)) { Icon(Icons.Default.Delete, null) }
    }
}
