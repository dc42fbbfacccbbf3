/*
 * Draws one active-session row inside a column: the name in bold monospace, then address,
 * caller-id and uptime below it, and a power button that removes the session. The row reads only
 * the given string map for its text. The button passes the scope, state and id to a click handler,
 * which launches the removal and the refresh.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PowerSettingsNew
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

internal class PppEntryRow(private val map: Map<String, String>, private val scope: CoroutineScope, private val state: WelnonexAppState, private val aid: String) {
    @Composable
    fun ColumnScope.Content() {
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the text column the leftover width, so the button stays at the right
            // edge.
            Column(Modifier.weight(1f)) {
                Text(map["name"].orEmpty(), fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                // Missing keys show as empty text, so a sparse map still shows both separators.
                Text("${map["address"].orEmpty()} • ${map["caller-id"].orEmpty()} • ${map["uptime"].orEmpty()}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = PppActiveRemoveClick(scope, state, aid)) { Icon(Icons.Outlined.PowerSettingsNew, null) }
        }
    }
}
