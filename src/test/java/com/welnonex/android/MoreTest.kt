/*
 * Jobs 2, 16 and 17: router sessions kept across restarts, the Telegram bot card, the daily report
 * (to the Telegram stand-in) and the theme switch.
 */
package com.welnonex.android

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MoreTest : AppTest() {
    @Test
    fun sessionIsAddedEditedConnectedAndKeptAcrossRestarts() {
        // User is never typed, yet the saved username must be admin, so the form supplies that
        // value itself.
        start()
        click("MORE")
        click("Tambah Router")
        type("Name", "Kantor")
        type("Host", "127.0.0.1")
        type("Port", router.port.toString())
        type("Password", "secret")
        type("Hotspot Name", "HS")
        type("Telegram Bot Token", "123:ABC")
        type("Telegram Chat ID", "42")
        // The switch beside "Bot Telegram" turns the bot on; the restart check then expects
        // tgEnabled to be true.
        rule.onNode(isToggleable() and hasAnySibling(hasText("Bot Telegram"))).performClick()
        click("Simpan")
        // The row's subtitle of host:port • hotspot name shows the session was saved.
        waitText("127.0.0.1:${router.port} • HS")

        // Row buttons by index: 0 connects, 1 edits, 2 deletes.
        rowButton("Kantor", 1)
        waitText("Edit Router")
        type("Name", "Kantor Pusat")
        click("Simpan")
        waitText("Kantor Pusat")
        rowButton("Kantor Pusat", 0)
        waitFor { state.isConnected && state.activeSession?.name == "Kantor Pusat" }

        // Relaunching restores the session from storage and connects again with no tap; the wait
        // has no click before it.
        start()
        waitFor { state.isConnected }
        click("MORE")
        waitText("Kantor Pusat")
        val kept = state.sessions.single()
        // Every field survives the restart, including the Telegram token and chat ID.
        assertEquals(listOf("admin", "secret", "HS", "123:ABC", "42"), listOf(kept.username, kept.password, kept.hotspotName, kept.tgToken, kept.tgChatId))
        assertTrue(kept.tgEnabled)
        assertTrue(shows("Aktif • Chat ID: 42"))
    }

    @Test
    fun deletingTheActiveSessionDisconnects() {
        startConnected()
        click("MORE")
        // Deleting the connected session both disconnects and empties the list; the relaunch below
        // shows the removal was stored.
        rowButton("Kantor", 2)
        waitFor { !state.isConnected && state.sessions.isEmpty() }
        click("HOME")
        waitText("Belum Ada Router Tersimpan")
        start()
        waitText("Belum Ada Router Tersimpan")
    }

    @Test
    fun botTestAndDailyReportReachTelegram() {
        // Two sales today under paket1 total 8000, which the report must sum.
        val today = SimpleDateFormat("MMM/dd/yyyy", Locale.US).format(Date()).lowercase()
        listOf(3000, 5000).forEach {
            router.add("/system/script", mapOf("name" to "$today-|-09:00:00-|-u$it-|-$it-|-10.5.50.2-|-AA-|-1d-|-paket1-|-vc-app", "comment" to "welnonex"))
        }
        startConnected()
        click("MORE")
        // The test message goes to chat 42 with HTML parse mode and is the only message so far.
        click("Test")
        waitText("Pesan tes terkirim ke Telegram")
        assertEquals("42", bot.messages.single().chatId)
        assertEquals("HTML", bot.messages.single().parseMode)

        click("HOME")
        click("Kirim Laporan Telegram")
        waitText("Laporan terkirim ke Telegram")
        val report = bot.messages.last().text
        // Totals in the report use bold tags, as HTML parse mode allows.
        assertTrue(report, report.contains("Total Terjual: <b>2</b> voucher") && report.contains("Total Omzet: <b>Rp 8.000</b>"))
        assertTrue(report.contains("<code>paket1</code>: 2 vcr (Rp 8.000)"))
    }

    @Test
    fun telegramOffAndWrongTokenAreReported() {
        // With the bot off, the report is refused before anything is sent.
        saveSessions(session(tg = false))
        start()
        waitFor { state.isConnected && !state.isLoading }
        click("Kirim Laporan Telegram")
        waitText("Bot Telegram belum diatur", substring = true)
        assertTrue(bot.messages.isEmpty())

        saveSessions(session(token = "999:SALAH"))
        start()
        waitFor { state.isConnected }
        click("MORE")
        click("Test")
        waitText("Gagal: Unauthorized")
        assertTrue(bot.messages.isEmpty())
    }

    @Test
    fun darkThemeStaysAfterRestart() {
        start()
        click("MORE")
        // The theme starts light; the switch beside "Mode Gelap" turns it dark, and the relaunch
        // must keep it dark.
        assertFalse(state.darkTheme)
        rule.onNode(isToggleable() and hasAnySibling(hasText("Mode Gelap"))).performClick()
        waitFor { state.darkTheme }
        start()
        assertTrue(state.darkTheme)
    }
}
