/*
 * Job 1: the start. Also the README's start command, which prints what the first screen shows.
 */
package com.welnonex.android

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstStartShowsTabBarAndNoRouterPrompt() {
        start()
        waitText("Belum Ada Router Tersimpan")
        // Each tab name is passed as the assert message, so a failure names the missing tab.
        listOf("HOME", "HOTSPOT", "VOUCHER", "PPP", "MORE").forEach { assertTrue(it, shows(it)) }
        println(rule.onAllNodes(isRoot())[0].printToString(maxDepth = Int.MAX_VALUE))
    }

    @Test
    fun savedSessionIsRestoredAndConnectedAutomatically() {
        // The identity is set before start, so the restored session's first load shows it.
        // isConnected proves the saved session connected without any tap.
        router.identity = "RTR-KANTOR"
        saveSessions(session())
        start()
        waitText("RTR-KANTOR")
        assertTrue(state.isConnected)
    }
}
