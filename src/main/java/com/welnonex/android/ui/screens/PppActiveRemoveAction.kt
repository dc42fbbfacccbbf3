/*
 * Sends a remove command for one active PPP session by id, then refreshes all app state.
 */
package com.welnonex.android.ui.screens

import com.welnonex.android.ui.WelnonexAppState

internal class PppActiveRemoveAction(private val state: WelnonexAppState, private val aid: String) {
    suspend fun run() { state.api.comm("/ppp/active/remove", mapOf(".id" to aid)); state.refreshAll() }
}
