/*
 * TelegramHelper's error paths: the API's refusal comes back as its description, and an
 * unreachable server as a failure.
 */
package com.welnonex.android.network

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.TelegramStandIn

@RunWith(AndroidJUnit4::class)
class TelegramHelperTest {
    @Test
    fun refusalAndUnreachableServerFail() = runBlocking {
        val bot = TelegramStandIn("123:ABC")
        TelegramHelper.apiBase = bot.url
        val res = TelegramHelper.sendMessage("123:ABC", "", "<b>x</b>")
        assertEquals("Bad Request: chat_id is empty", res.exceptionOrNull()?.message)
        assertTrue(TelegramHelper.sendMessage("123:ABC", "42", "a & b <b>c</b>").isSuccess)
        // The text arrives exactly as given, ampersand and tags included, so the helper's form
        // encoding is decoded back intact.
        assertEquals("a & b <b>c</b>", bot.messages.single().text)
        bot.close()
        // Once the server is closed the call returns a failed Result rather than throwing.
        assertTrue(TelegramHelper.sendMessage("123:ABC", "42", "x").isFailure)
    }
}
