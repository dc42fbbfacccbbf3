/*
 * Draws one router session as a card in a lazy list. The card is marked active only when it is the
 * app's active session and the app is also connected. The dialog state holders are passed straight
 * through to MoreScreenSessionItem.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.welnonex.android.data.RouterSession
import com.welnonex.android.ui.WelnonexAppState

@Composable
fun LazyItemScope.SessionItem(
    items: List<Any>,
    index: Int,
    state: WelnonexAppState,
    isNewSession: MutableState<Boolean>,
    showSessionDialog: MutableState<RouterSession?>
) {
    // The cast is unchecked, so any entry that is not a RouterSession throws ClassCastException.
    val s = items[index] as RouterSession
    val isActive = state.activeSession?.id == s.id && state.isConnected
    Card(shape = RoundedCornerShape(12.dp)) {
        MoreScreenSessionItem(s, isActive, state, isNewSession, showSessionDialog)
    }
}
