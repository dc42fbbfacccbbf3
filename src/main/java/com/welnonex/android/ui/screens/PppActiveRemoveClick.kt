/*
 * Click handler for removing an active session: each invocation launches the removal in the
 * supplied scope and returns at once.
 */
package com.welnonex.android.ui.screens

import com.welnonex.android.ui.WelnonexAppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PppActiveRemoveClick(private val scope: CoroutineScope, private val state: WelnonexAppState, private val aid: String) : Function0<Unit> {
    override fun invoke() { scope.launch { PppActiveRemoveAction(state, aid).run() } }
}
