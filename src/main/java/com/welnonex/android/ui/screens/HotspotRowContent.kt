/*
 * Lays out one hotspot user as a horizontal row inside the caller's column. Text fills the left
 * side, and two icon buttons sit on the right. The buttons pass the caller's coroutine scope, the
 * shared app state and the row's uid to the toggle and disconnect helpers.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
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

// Card content for one hotspot user: name, profile and comment, plus toggle and action buttons.
@Composable
internal fun ColumnScope.HotspotRowContent(
    rowData: Map<String, String>,
    scope: CoroutineScope,
    state: WelnonexAppState,
    uid: String,
    disabled: Boolean
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text block take all the width the buttons leave, so long names never
        // push the buttons off the row.
        Column(modifier = Modifier.weight(1f)) {
            // A row map with no "name" key shows an empty line, not the text "null".
            Text(rowData["name"].orEmpty(), fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            // A blank or missing comment becomes "-". For example, profile "default" with comment
            // "" renders "default • -".
            Text("${rowData["profile"].orEmpty()} • ${rowData["comment"].orEmpty().ifBlank { "-" }}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Row {
            // The current disabled flag is passed along with the uid.
            IconButton(onClick = { toggleHotspotUser(scope, state, uid, disabled) }) {
                // The icon is picked from the same flag the click uses, so what the button shows
                // and what it sends always agree.
                ToggleHotspotIcon(disabled)
            }
            // Disconnect needs only the uid, not the disabled flag.
            IconButton(onClick = { disconnectUser(scope, state, uid) }) {
                Icon(Icons.Default.Logout, "Disconnect")
            }
        }
    }
}
