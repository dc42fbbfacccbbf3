/*
 * Renders a card for one router session's Telegram bot: a bold title with the session name, a
 * status line driven by tgEnabled and tgChatId, and a Test button. The button hands the same
 * session and app state to sendTelegramTest inside a coroutine launched on the scope passed in, so
 * the caller decides how long that work may live.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.data.RouterSession
import com.welnonex.android.ui.WelnonexAppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.BotCardItem(
    session: RouterSession,
    scope: CoroutineScope,
    state: WelnonexAppState
) {
    // Telegram Bot Section
    Card(shape = RoundedCornerShape(14.dp)) {
        Row(
            Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width the button does not need, so the Test
            // button keeps its natural size at the right edge.
            Column(Modifier.weight(1f)) {
                Text("Bot Telegram (${session.name})", fontWeight = FontWeight.Bold)
                // The chat ID is shown only when tgEnabled is true; otherwise the text points the
                // user to the session editor instead.
                Text(
                    if (session.tgEnabled) "Aktif • Chat ID: ${session.tgChatId}"
                    else "Nonaktif (edit di Router Session)",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            FilledTonalButton(
                onClick = {
                    scope.launch {
                        sendTelegramTest(session, state)
                    }
                }
            ) { Text("Test") }
        }
    }
}
