/*
 * Jobs 3 and 4: connecting from the dashboard, the router's values and sales on it, and its tiles.
 */
package com.welnonex.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.welnonex.android.ui.MainTab
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DashboardTest : AppTest() {
    @Test
    fun connectNowShowsTheRoutersIdentityResourcesAndCounts() {
        // Set before start so that the identity the dashboard shows is a known value.
        router.identity = "RTR-PUSAT"
        // Two users, so the Users tile below must read 2.
        router.add("/ip/hotspot/user", mapOf("name" to "u1", "profile" to "default"))
        router.add("/ip/hotspot/user", mapOf("name" to "u2", "profile" to "default"))
        // Starts with no saved session. The session added through MORE is not connected until
        // "Hubungkan Sekarang" is tapped, which is why the banner naming it is awaited first.
        start()
        addSessionFromMore("Pusat")
        click("HOME")
        waitText("Belum Terhubung ke Pusat")
        click("Hubungkan Sekarang")
        waitText("RTR-PUSAT")
        assertTrue(shows("7.0 (stand-in)"))
        assertTrue(shows("stand-in"))
        // A dash means the resources have not been read yet; the memory text is checked only once
        // real values are in.
        assertFalse(state.totalMemory == "-" || state.totalHdd == "-" || state.freeHdd == "-")
        assertTrue(shows(state.totalMemory))
        // refreshAll reads the hotspot users after identity and resources.
        waitFor { reveal(hasText("Users") and hasClickAction()); rule.onAllNodes(hasText("2") and hasText("Users") and hasClickAction()).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun wrongPasswordShowsTheRoutersRefusal() {
        saveSessions(session(password = "salah"))
        start()
        waitText("Hubungkan Sekarang")
        click("Hubungkan Sekarang")
        waitText("Gagal konek: invalid user name or password (6)")
        assertFalse(state.isConnected)
    }

    @Test
    fun saleScriptsGiveTodaysAndMonthsSalesPerProfile() {
        val now = Date()
        // Today in two date formats: lowercase "mmm/dd/yyyy" and ISO "yyyy-MM-dd". Both sales must
        // count as today.
        val v6 = SimpleDateFormat("MMM/dd/yyyy", Locale.US).format(now).lowercase()
        val v7 = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
        // The same day and month one year earlier. It must count toward neither today nor this
        // month.
        val lastYear = SimpleDateFormat("MMM/dd/", Locale.US).format(now).lowercase() + (SimpleDateFormat("yyyy", Locale.US).format(now).toInt() - 1)
        // Sale scripts hold fields joined by "-|-"; the test puts the price fourth and the profile
        // eighth, with the comment "welnonex".
        fun sale(date: String, price: Int, profile: String) = router.add(
            "/system/script",
            mapOf("name" to "$date-|-10:00:00-|-user$price-|-$price-|-10.5.50.2-|-AA:BB-|-1d-|-$profile-|-vc-app", "owner" to "x", "comment" to "welnonex")
        )
        sale(v6, 3000, "paket1")
        sale(v7, 5000, "paket2")
        sale(lastYear, 7000, "paket1")
        // Dated today but commented "other", so it must be ignored. Otherwise today would show 3
        // vcr and Rp 17.000.
        router.add("/system/script", mapOf("name" to "$v6-|-x-|-u-|-9000-|-a-|-m-|-1d-|-p-|-c", "comment" to "other"))
        startConnected()
        // 3000 + 5000 = 8000 across paket1 and paket2.
        assertEquals(2, state.todayCount)
        assertTrue(shows("2 vcr • Rp 8.000"))
        // The text appears twice. If the last-year sale leaked into a total, one of them would
        // read 3 vcr • Rp 15.000.
        assertEquals(2, rule.onAllNodes(hasText("2 vcr • Rp 8.000")).fetchSemanticsNodes().size)
        // Per profile: paket1 keeps only today's 3000, because its 7000 sale is a year old, and
        // paket2 has 5000.
        assertTrue(shows("1 vcr • Rp 3.000") && shows("1 vcr • Rp 5.000") && shows("paket2"))
        // The same total also appears formatted without a space after Rp.
        assertTrue(shows("Rp8.000"))
    }

    @Test
    fun everyTileOpensItsTabAndSubTab() {
        startConnected()
        // Each tile maps to its expected tab and sub-tab; -1 means the sub-tab is not checked.
        val tiles = listOf(
            "Pengguna Aktif" to (MainTab.HOTSPOT to 0), "Total Voucher" to (MainTab.HOTSPOT to 0),
            "Sedang Online" to (MainTab.HOTSPOT to 1), "Aktif" to (MainTab.HOTSPOT to 1), "Users" to (MainTab.HOTSPOT to 0),
            "Buat Satuan" to (MainTab.VOUCHER to -1), "Generate" to (MainTab.VOUCHER to -1),
            "PPP Aktif" to (MainTab.PPP to 2), "Profil PPP" to (MainTab.PPP to 3), "Tambah User" to (MainTab.PPP to 1), "PPP Isolir" to (MainTab.PPP to 0),
        )
        for ((label, target) in tiles) {
            // A tile click leaves the dashboard, so every round returns to HOME first.
            click("HOME")
            click(label)
            rule.waitForIdle()
            assertEquals(label, target.first, state.currentTab)
            // Only HOTSPOT and PPP sub-tabs are read; the VOUCHER entries use -1 and skip the
            // check.
            val sub = if (target.first == MainTab.HOTSPOT) state.hotspotSubTab else state.pppSubTab
            if (target.second >= 0) assertEquals(label, target.second, sub)
        }
    }
}
