/*
 * Removes one active hotspot session by its id, then refreshes all app state.
 */
package com.welnonex.android.ui.screens

import com.welnonex.android.ui.WelnonexAppState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemoveActiveAction(private val scope: CoroutineScope, private val state: WelnonexAppState, private val activeId: String) : () -> Unit {
    override fun invoke() {
        scope.launch {
            state.api.comm("/ip/hotspot/active/remove", mapOf(".id" to activeId))
            // Runs in the same coroutine, so refreshing starts only after the remove call returns.
            state.refreshAll()
        }
    }
}
