/*
 * Deletes a hotspot user profile by its id on the router, then reloads all app data once that call
 * returns.
 */
package com.welnonex.android.ui.screens

import com.welnonex.android.ui.WelnonexAppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun removeHotspotProfileAction(scope: CoroutineScope, state: WelnonexAppState, pid: String) {
    scope.launch { state.api.comm("/ip/hotspot/user/profile/remove", mapOf(".id" to pid)); state.refreshAll() }
}
