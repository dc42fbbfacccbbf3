/*
 * Renders one saved router session as a card row, with the name and a check mark when active,
 * host, port and hotspot name beneath, and three buttons to connect, edit or delete the session.
 * Connect and delete call the app state with the session. Edit only writes the two caller-owned
 * mutable states, so whatever observes them can open a dialog for this session.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.data.RouterSession
import com.welnonex.android.ui.WelnonexAppState

@Composable
internal fun MoreScreenSessionItem(
    session: RouterSession,
    isActive: Boolean,
    state: WelnonexAppState,
    isNewSession: MutableState<Boolean>,
    showSessionDialog: MutableState<RouterSession?>
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) measures this column after the unweighted button row, so long text takes
            // only the leftover width and the buttons stay on the card.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(session.name, fontWeight = FontWeight.Bold)
                    // The caller decides isActive; this item never compares session ids itself.
                    if (isActive) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Icon(Icons.Rounded.CheckCircle, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.secondary)
                    }
                }
                Text("${session.host}:${session.port} \u2022 ${session.hotspotName}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Row {
                IconButton(onClick = { state.connectToSession(session) }, content = {
                    Icon(Icons.Rounded.Wifi, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                })
                // The click lambda is remembered per session object and rebuilt only when a
                // different session is passed. It sets isNewSession to false before publishing the
                // session to showSessionDialog.
                IconButton(onClick = remember(session) { { isNewSession.value = false; showSessionDialog.value = session } }, content = { Icon(Icons.Outlined.Edit, contentDescription = null) })
                // Deletion goes straight to the state, and this composable adds no
                // confirmation step.
                IconButton(onClick = { state.deleteSession(session) }, content = { Icon(Icons.Outlined.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error) })
            }
        }
    }
}
