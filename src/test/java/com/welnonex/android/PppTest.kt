/*
 * Jobs 12 to 15 (and the renewal notice of job 16): PPP secrets, add secret, active sessions and
 * profiles against the router stand-in.
 */
package com.welnonex.android

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import com.welnonex.android.network.RouterOsApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class PppTest : AppTest() {
    @Before
    fun routerData() {
        // The rows are added before startConnected, so the app finds them on its first load. andi
        // is the one isolated secret, with the isolir profile and an [ISOLIR] comment. sari is a
        // normal paket-10m user. Both have an active session, which the renewal and session tests
        // count.
        router.add("/ppp/profile", mapOf("name" to "paket-10m", "rate-limit" to "10M/10M"))
        router.add("/ppp/profile", mapOf("name" to "isolir"))
        router.add("/ppp/secret", mapOf("name" to "andi", "password" to "x", "service" to "pppoe", "profile" to "isolir", "comment" to "[ISOLIR] dec/01/2026 00:00:00"))
        router.add("/ppp/secret", mapOf("name" to "sari", "password" to "y", "service" to "pppoe", "profile" to "paket-10m"))
        router.add("/ppp/active", mapOf("name" to "andi", "address" to "10.9.0.2", "caller-id" to "AA:01"))
        router.add("/ppp/active", mapOf("name" to "sari", "address" to "10.9.0.3", "caller-id" to "AA:02"))
        startConnected()
    }

    @Test
    fun addedSecretAppearsInTheSecretsTab() {
        click("Tambah User")
        // Saving the empty form first must add nothing: the router still holds only the two seeded
        // secrets.
        click("Simpan Secret")
        // waitForIdle lets any save that the click might have started reach the router before the
        // rows are counted.
        rule.waitForIdle()
        assertEquals(2, router.rows("/ppp/secret").size)
        type("Name", "joko")
        type("Password", "rahasia")
        click("Simpan Secret")
        waitFor { where("/ppp/secret", "name", "joko") != null }
        // No service was chosen, so pppoe is the value the form itself sends.
        assertEquals("pppoe", where("/ppp/secret", "name", "joko")!!["service"])
        click("Secret")
        waitText("joko")
    }

    @Test
    fun secretDisableEnableAndRemove() {
        click("PPP")
        // On sari's row, button 0 toggles disabled and button 1 removes the secret. Each step is
        // checked first on the router and then in the app's state, so both the write and the
        // reload are proven.
        rowButton("sari", 0)
        waitFor { where("/ppp/secret", "name", "sari")?.get("disabled") == "true" }
        waitFor { state.pppSecrets.any { it["name"] == "sari" && it["disabled"] == "true" } }
        rowButton("sari", 0)
        waitFor { where("/ppp/secret", "name", "sari")?.get("disabled") == "false" }
        waitFor { state.pppSecrets.any { it["name"] == "sari" && it["disabled"] == "false" } }
        rowButton("sari", 1)
        waitFor { where("/ppp/secret", "name", "sari") == null }
        waitFor { !shows("sari") }
    }

    @Test
    fun renewingAnIsolatedSecretRestoresItAndNotifiesTelegram() {
        // Only andi counts as isolated at the start. A node that holds both the text 1 and PPP
        // Isolir proves the home screen shows that count.
        assertEquals(1, state.pppIsolirCount)
        assertTrue(rule.onAllNodes(hasText("1") and hasText("PPP Isolir")).fetchSemanticsNodes().size == 1)
        click("PPP Isolir")
        rule.onNode(hasText("Perpanjang") and hasAnySibling(hasText("andi"))).performClick()
        // The dialog's profile field starts at default; clicking it opens the profile menu checked
        // below.
        rule.onNode(hasText("default") and hasAnyAncestor(isDialog())).performClick()
        // The menu offers the non-isolir profiles only.
        waitText("paket-10m")
        // isolir may still appear as text, but no clickable node carries it, so the menu does not
        // offer it.
        assertTrue(rule.onAllNodes(hasText("isolir") and hasClickAction()).fetchSemanticsNodes().isEmpty())
        click("paket-10m")
        rule.onNode(hasText("Perpanjang") and hasAnyAncestor(isDialog())).performClick()
        waitFor { where("/ppp/secret", "name", "andi")?.get("profile") == "paket-10m" }
        val andi = where("/ppp/secret", "name", "andi")!!
        // Renewal clears the comment to an empty string and sets disabled to false. It also drops
        // andi's active session, and the isolated count then falls to zero.
        assertEquals("", andi["comment"])
        assertEquals("false", andi["disabled"])
        waitFor { where("/ppp/active", "name", "andi") == null }
        waitFor { state.pppIsolirCount == 0 }
        click("HOME")
        assertTrue(rule.onAllNodes(hasText("0") and hasText("PPP Isolir")).fetchSemanticsNodes().size == 1)
        // single() fails unless exactly one Telegram message was sent; its text must name the
        // renewal and the user in a code tag.
        val notice = bot.messages.single()
        assertEquals("42", notice.chatId)
        assertTrue(notice.text.contains("Perpanjangan PPP") && notice.text.contains("<code>andi</code>"))
    }

    @Test
    fun renewalRefusedByTheRouterChangesNothingAndSaysSo() {
        click("PPP Isolir")
        // Another admin removes the secret while this list still shows it.
        runBlocking {
            RouterOsApi().apply { connect("127.0.0.1", router.port, "admin", "secret") }
                .comm("/ppp/secret/remove", mapOf(".id" to where("/ppp/secret", "name", "andi")!![".id"]!!))
        }
        rule.onNode(hasText("Perpanjang") and hasAnySibling(hasText("andi"))).performClick()
        rule.onNode(hasText("default") and hasAnyAncestor(isDialog())).performClick()
        click("paket-10m")
        rule.onNode(hasText("Perpanjang") and hasAnyAncestor(isDialog())).performClick()
        // The router's trap message is shown after Gagal:. Nothing of the renewal happens: there
        // is no success text, both sessions are still active and no Telegram message is sent.
        waitText("Gagal: no such item")
        assertFalse(shows("diperpanjang", substring = true))
        assertEquals(2, router.rows("/ppp/active").size)
        assertTrue(bot.messages.isEmpty())
    }

    @Test
    fun activeSessionIsRemoved() {
        click("PPP Aktif")
        // Button 0 on a PPP Aktif row removes that session; andi's session must survive, as the
        // last check shows.
        rowButton("sari", 0)
        waitFor { where("/ppp/active", "name", "sari") == null }
        waitFor { !shows("sari") }
        assertEquals(listOf("andi"), router.rows("/ppp/active").map { it["name"] })
    }

    @Test
    fun profileAddWithExpiryScriptsAndSchedulerThenRemove() {
        click("Profil PPP")
        click("Add PPP Profile")
        // Only a name is typed. The checks below show that the saved profile's on-up script starts
        // with a :put of a marker holding 30d and isolir.
        type("Profile name", "paket-30d")
        click("Save")
        waitFor { where("/ppp/profile", "name", "paket-30d") != null }
        val profile = where("/ppp/profile", "name", "paket-30d")!!
        assertTrue(profile["on-up"]!!.startsWith(":put (\",pppexp,30d,isolir,\")"))
        // Saving the profile also adds a scheduler named pppexp- plus the profile name, whose
        // script finds the secrets of that profile.
        waitFor { where("/system/scheduler", "name", "pppexp-paket-30d") != null }
        val scheduler = where("/system/scheduler", "name", "pppexp-paket-30d")!!
        assertTrue(scheduler["on-event"]!!.contains("/ppp secret find where profile=\"paket-30d\""))
        waitText("paket-30d")
        // The profile is removed through its row's Hapus profil action, and the row is then gone
        // from the router.
        rowAction("paket-30d", "Hapus profil")
        waitFor { where("/ppp/profile", "name", "paket-30d") == null }
        assertNull(where("/ppp/profile", "name", "paket-30d"))
    }
}
