/*
 * The actions of a hotspot user row: enable or disable the user by id, and disconnect it by
 * removing the /ip/hotspot/active entries of its name. Each one refreshes the app state after the
 * router has answered.
 */
package com.welnonex.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welnonex.android.ui.WelnonexAppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun toggleHotspotUser(scope: CoroutineScope, state: WelnonexAppState, uid: String, disabled: Boolean) {
    scope.launch {
        state.api.comm(if (disabled) "/ip/hotspot/user/enable" else "/ip/hotspot/user/disable", mapOf(".id" to uid))
        state.refreshAll()
    }
}

internal fun disconnectUser(scope: CoroutineScope, state: WelnonexAppState, uid: String) {
    val name = state.hotspotUsers.find { it[".id"] == uid }?.get("name") ?: return
    scope.launch {
        val active = state.api.comm("/ip/hotspot/active/print", mapOf("?user" to name)).getOrNull() ?: emptyList()
        for (act in active) {
            val actId = act[".id"] ?: continue
            state.api.comm("/ip/hotspot/active/remove", mapOf(".id" to actId))
        }
        state.notify("$name diputus")
        state.refreshAll()
    }
}

/** PlayArrow enables a disabled user, Block disables an enabled one. */
@Composable
internal fun ToggleHotspotIcon(disabled: Boolean) {
    Icon(if (disabled) Icons.Default.PlayArrow else Icons.Default.Block, if (disabled) "Enable" else "Disable")
}
