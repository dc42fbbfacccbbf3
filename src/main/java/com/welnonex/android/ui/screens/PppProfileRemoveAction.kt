/*
 * Sends a remove command for one PPP profile by id, then refreshes all app state.
 */
package com.welnonex.android.ui.screens

import com.welnonex.android.ui.WelnonexAppState

internal class PppProfileRemoveAction(private val state: WelnonexAppState, private val pid: String) {
    suspend fun run() { state.api.comm("/ppp/profile/remove", mapOf(".id" to pid)); state.refreshAll() }
}
