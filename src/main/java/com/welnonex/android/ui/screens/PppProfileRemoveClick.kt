/*
 * Click handler for removing a PPP profile: each invocation launches the removal in the supplied
 * scope and returns at once.
 */
package com.welnonex.android.ui.screens

import com.welnonex.android.ui.WelnonexAppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PppProfileRemoveClick(private val scope: CoroutineScope, private val state: WelnonexAppState, private val pid: String) : Function0<Unit> {
    override fun invoke() { scope.launch { PppProfileRemoveAction(state, pid).run() } }
}
