/*
 * Base of the app's tests: MainActivity under Robolectric on a large screen (explicit w/h qualifiers
 * freeze dialogs with text fields there), against the router
 * stand-in (admin / secret, hotspot server hs1) and the Telegram stand-in on free local ports.
 */
package com.welnonex.android

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welnonex.android.data.RouterSession
import com.welnonex.android.data.SessionStorage
import com.welnonex.android.network.TelegramHelper
import com.welnonex.android.ui.WelnonexAppState
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.RouterStandIn
import stubs.TelegramStandIn

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "xlarge-port")
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    val router = RouterStandIn("admin", "secret", "hs1")
    val bot = TelegramStandIn("123:ABC").also { TelegramHelper.apiBase = it.url }
    val context: Context get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun stopAll() {
        scenario?.close()
        router.close()
        bot.close()
    }

    fun session(password: String = "secret", tg: Boolean = true, token: String = "123:ABC") = RouterSession(
        id = "r1", name = "Kantor", host = "127.0.0.1", port = router.port, username = "admin", password = password,
        hotspotName = "HS", tgEnabled = tg, tgToken = token, tgChatId = "42"
    )

    fun saveSessions(vararg sessions: RouterSession) = SessionStorage(context).saveSessions(sessions.toList())

    /** Starts (or starts again) MainActivity, as a user opens the app. */
    fun start() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Starts with the saved session and waits until it has connected and loaded. */
    fun startConnected() {
        saveSessions(session())
        start()
        waitFor { state.isConnected && !state.isLoading && state.routerIdentity == router.identity }
    }

    /** Adds a router session from MORE's session editor, as a user does. */
    fun addSessionFromMore(name: String, password: String = "secret") {
        click("MORE")
        click("Tambah Router")
        type("Name", name)
        type("Host", "127.0.0.1")
        type("Port", router.port.toString())
        type("User", "admin")
        type("Password", password)
        type("Hotspot Name", "HS")
        click("Simpan")
        waitFor { state.sessions.any { it.name == name } }
    }

    fun type(label: String, text: String) {
        reveal(hasText(label) and hasSetTextAction())
        rule.onNode(hasText(label) and hasSetTextAction()).apply { performTextClearance(); performTextInput(text) }
    }

    val state: WelnonexAppState
        get() {
            var s: WelnonexAppState? = null
            scenario!!.onActivity { s = it.state }
            return s!!
        }

    /** Lets the app run (main looper and router replies) until the condition holds, 15 s at most. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in 15 s")
            rule.waitForIdle()
            Thread.sleep(20)
        }
    }

    fun waitText(text: String, substring: Boolean = false) = waitFor { shows(text, substring) }

    fun shows(text: String, substring: Boolean = false): Boolean {
        rule.waitForIdle()
        reveal(hasText(text, substring))
        return rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks the clickable node (button, tab, tile, menu item) that shows [text]. */
    fun click(text: String) {
        reveal(hasText(text) and hasClickAction())
        rule.onNode(hasText(text) and hasClickAction()).performClick()
    }

    /** Scrolls the lists (lazy ones compose only what they show) until a node matches. */
    fun reveal(matcher: SemanticsMatcher) {
        val lists = rule.onAllNodes(hasScrollToNodeAction())
        for (i in lists.fetchSemanticsNodes().indices) {
            if (runCatching { rule.onAllNodes(matcher)[0].assertIsDisplayed() }.isSuccess) return
            runCatching { lists[i].performScrollToNode(matcher) }
        }
    }

    /** The index-th button of the row (card) that shows [text]. */
    fun rowButton(text: String, index: Int, substring: Boolean = false) {
        reveal(hasText(text, substring))
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(text, substring)))[index].performClick()
    }

    /** The button described as [description] in the row (card) that shows [text]. */
    fun rowAction(text: String, description: String) {
        val button = hasContentDescription(description) and hasClickAction() and hasAnySibling(hasText(text))
        waitFor { reveal(button); rule.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(button).performClick()
    }

    fun where(menu: String, key: String, value: String) = router.rows(menu).firstOrNull { it[key] == value }
}
