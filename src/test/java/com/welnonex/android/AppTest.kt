/*
 * Base of the app's tests: MainActivity under Robolectric on a tall screen, against the router
 * stand-in (admin / secret, hotspot server hs1) and the Telegram stand-in on free local ports.
 */
package com.welnonex.android

import android.content.Context
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
@Config(qualifiers = "w480dp-h2400dp")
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

    fun session(password: String = "secret", tg: Boolean = true) = RouterSession(
        id = "r1", name = "Kantor", host = "127.0.0.1", port = router.port, username = "admin", password = password,
        hotspotName = "HS", tgEnabled = tg, tgToken = "123:ABC", tgChatId = "42"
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

    val state: WelnonexAppState
        get() {
            var s: WelnonexAppState? = null
            scenario!!.onActivity { s = it.state }
            return s!!
        }

    fun waitFor(condition: () -> Boolean) = rule.waitUntil(15_000) { condition() }

    fun waitText(text: String, substring: Boolean = false) =
        waitFor { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun shows(text: String, substring: Boolean = false): Boolean {
        rule.waitForIdle()
        return rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** The index-th button of the row (card) that shows [text]. */
    fun rowButton(text: String, index: Int, substring: Boolean = false) =
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(text, substring)))[index].performClick()

    fun where(menu: String, key: String, value: String) = router.rows(menu).firstOrNull { it[key] == value }
}
