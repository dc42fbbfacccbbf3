/*
 * Jobs 5, 6 and 7: hotspot users, active sessions and user profiles against the router stand-in.
 */
package com.welnonex.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/**
 * Each test starts connected on the HOTSPOT tab with one profile, two users and two active
 * sessions.
 */
class HotspotTest : AppTest() {
    @Before
    fun routerData() {
        router.add("/ip/hotspot/user/profile", mapOf("name" to "VIP-1d", "shared-users" to "1"))
        router.add("/ip/hotspot/user", mapOf("name" to "budi", "profile" to "VIP-1d", "comment" to "vc-app"))
        router.add("/ip/hotspot/user", mapOf("name" to "reg1", "profile" to "default"))
        router.add("/ip/hotspot/active", mapOf("user" to "budi", "address" to "10.5.50.2", "mac-address" to "AA:01"))
        router.add("/ip/hotspot/active", mapOf("user" to "reg1", "address" to "10.5.50.9", "mac-address" to "AA:02"))
        startConnected()
        click("HOTSPOT")
    }

    @Test
    fun usersSearchToggleDisconnectAndDelete() {
        // The first text field is the search. "vip" matches budi only through its profile VIP-1d,
        // so the search covers the profile and ignores case.
        rule.onNode(hasSetTextAction()).performTextInput("vip")
        assertTrue(shows("budi"))
        assertFalse(shows("reg1"))

        rowAction("budi", "Disable")
        waitFor { where("/ip/hotspot/user", "name", "budi")?.get("disabled") == "true" }
        waitText("budi")
        rowAction("budi", "Enable")
        waitFor { where("/ip/hotspot/user", "name", "budi")?.get("disabled") == "false" }

        // Disconnect removes only budi's active entry and leaves reg1's.
        rowAction("budi", "Disconnect")
        waitFor { where("/ip/hotspot/active", "user", "budi") == null }
        assertEquals(1, router.rows("/ip/hotspot/active").size)

        waitText("budi")
        // The third button in budi's row deletes the user; the wait then checks the router and
        // then the list.
        rowButton("budi", 2)
        waitFor { where("/ip/hotspot/user", "name", "budi") == null }
        waitFor { !shows("budi") }
        assertEquals(1, router.rows("/ip/hotspot/user").size)
    }

    @Test
    fun activeSessionsFilterByAddressAndRemove() {
        click("Active")
        rule.onNode(hasSetTextAction()).performTextInput("10.5.50.9")
        assertTrue(shows("reg1"))
        assertFalse(shows("budi"))
        // The first button in the row removes the session; only budi's entry must remain.
        rowButton("reg1", 0)
        waitFor { where("/ip/hotspot/active", "user", "reg1") == null }
        waitFor { !shows("reg1") }
        assertEquals(listOf("budi"), router.rows("/ip/hotspot/active").map { it["user"] })
    }

    @Test
    fun profileAddWithScriptsAndSchedulerThenRemove() {
        click("Profiles")
        assertTrue(shows("VIP-1d"))
        click("Add Profile")
        // Saving the empty form keeps the dialog open and adds nothing, so the count stays at 2.
        click("Save")
        assertTrue(shows("Profile name"))
        assertEquals(2, router.rows("/ip/hotspot/user/profile").size)

        // Typed with a space; the saved profile name has a hyphen instead, "Paket-5K".
        type("Profile name", "Paket 5K")
        type("Price", "5000")
        type("Validity (e.g. 1d)", "1d")
        // Over a slow link the dialog would close before the list has been read again.
        router.latencyMs = 300
        click("Save")
        waitText("Paket-5K")
        // Latency goes back to zero so that later steps are not slowed.
        router.latencyMs = 0
        assertFalse(shows("Profile name"))
        assertTrue(shows("Harga: 5000", substring = true) && shows("Durasi: 1d", substring = true))
        val profile = where("/ip/hotspot/user/profile", "name", "Paket-5K")!!
        // Price 5000 and validity 1d appear in the on-login script's opening :put line.
        assertTrue(profile["on-login"]!!.startsWith(":put (\",remc,5000,1d,5000,,Disable,\")"))
        // The scheduler's name is the profile name with a leading literal dollar, escaped in
        // Kotlin. It runs every 1d and selects users of that profile.
        val scheduler = where("/system/scheduler", "name", "\$Paket-5K")!!
        assertTrue(scheduler["on-event"]!!.contains("/ip hotspot user find where profile=\"Paket-5K\""))
        assertEquals("1d", scheduler["interval"])

        // The delete button is found by its description in the profile's row.
        rowAction("Paket-5K", "Hapus profil")
        waitFor { where("/ip/hotspot/user/profile", "name", "Paket-5K") == null }
        waitFor { !shows("Paket-5K") }
        assertNull(where("/ip/hotspot/user/profile", "name", "Paket-5K"))
    }
}
