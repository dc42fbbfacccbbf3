/*
 * Jobs 8 to 11: vouchers made on the router stand-in (batch, single, manual), their results (copy,
 * share) and printing them to a paired Bluetooth printer played by Robolectric's shadows.
 */
package com.welnonex.android

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.welnonex.android.network.RosScriptHelper
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers

class VoucherTest : AppTest() {
    private val sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private lateinit var printer: BluetoothDevice

    @Before
    fun routerAndPrinter() {
        // paket1 carries an on-login script from the app's own builder. The voucher screen reads
        // price and validity back from it, as the later Rp 3.000 and 1d checks expect.
        val scripts = RosScriptHelper.buildHotspotProfileScripts("paket1", "remc", "3000", "3000", "1d", "Disable", false, "", "", "HS")
        router.add("/ip/hotspot/user/profile", mapOf("name" to "paket1", "on-login" to scripts.onLogin))
        // Through Robolectric's shadows, the permission, an enabled adapter and one bonded device
        // named RPP02 make up the paired printer that pickPrinter selects.
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("RPP02")
        shadowOf(adapter).setBondedDevices(setOf(printer))
        startConnected()
        click("VOUCHER")
        // The default node opens a menu from which paket1 is chosen, so each test starts on the
        // voucher form for that profile.
        rule.onNode(hasText("default") and hasClickAction()).performClick()
        click("paket1")
    }

    /**
     * Rows whose comment starts with the given text. vc-app- matches batch users only, while
     * vc-app also matches the single voucher.
     */
    private fun users(comment: String) = router.rows("/ip/hotspot/user").filter { it["comment"]!!.startsWith(comment) }

    /** The bytes the app wrote to the printer's RFCOMM socket since the last call. */
    private fun printed(): String {
        val socket = printer.createRfcommSocketToServiceRecord(sppUuid)
        // The call above returns the socket the shadow already handed to the app. Clearing the
        // static field makes the app's next print open a new socket, so a later printed() does not
        // read old bytes again.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        val sink = shadowOf(socket).outputStreamSink
        // Only what is buffered now is read, so the call does not block waiting for more.
        return String(sink.readNBytes(sink.available()), Charsets.UTF_8)
    }

    private fun pickPrinter() {
        click("MORE")
        click("Scan Printer Bluetooth")
        click("RPP02")
        waitText("Terpilih: RPP02 (00:11:22:33:44:55)")
        // Exactly one node joins the check mark with RPP02, so the picked printer is marked once.
        assertEquals(1, rule.onAllNodes(hasText("✓ ") and hasText("RPP02")).fetchSemanticsNodes().size)
    }

    @Test
    fun batchMakesUsersOnTheRouterAndListsThem() {
        click("Batch")
        type("Jumlah", "3")
        type("Panjang", "6")
        type("Prefix", "a")
        click("lower")
        click("num")
        click("Buat Voucher")
        waitText("Hasil (3 Voucher)")
        val made = users("vc-app-")
        assertEquals(3, made.size)
        made.forEach {
            // After the lower and num clicks, each name is the prefix a followed by six digits
            // only. The password equals the name.
            assertTrue(it["name"]!!, it["name"]!!.matches(Regex("a\\d{6}")))
            assertEquals(it["name"], it["password"])
            assertEquals("paket1", it["profile"])
            assertTrue(shows(it["name"]!!))
        }
        // Rp 3.000 and 1d come from paket1's on-login script, once for each of the three vouchers.
        assertEquals(3, rule.onAllNodes(hasText("paket1 • 1d • Rp 3.000", substring = true)).fetchSemanticsNodes().size)

        click("Satuan")
        // The button waits for the refresh that follows the batch.
        waitFor { !state.isLoading }
        click("Buat Voucher")
        waitText("Hasil (1 Voucher)")
        // The single voucher's comment is vc-app with no suffix, unlike the batch's vc-app-
        // comments, so exactly one row matches it.
        assertEquals(listOf("vc-app"), users("vc-app").map { it["comment"] }.filter { it == "vc-app" })
    }

    @Test
    fun manualVoucherAndItsEmptyUserRefusal() {
        click("Manual")
        // An empty username is refused before anything reaches the router: the final count finds
        // only budi.
        click("Simpan Voucher Manual")
        waitText("Username tidak boleh kosong")
        type("Username", "budi")
        click("Simpan Voucher Manual")
        waitText("Hasil (1 Voucher)")
        val budi = where("/ip/hotspot/user", "name", "budi")!!
        assertEquals("budi", budi["password"])
        // No password was typed, so the password equals the username. Manual users get the comment
        // up-app.
        assertEquals("up-app", budi["comment"])
        assertEquals(1, router.rows("/ip/hotspot/user").size)
    }

    @Test
    fun copyAndShareResults() {
        click("Batch")
        type("Jumlah", "2")
        click("Buat Voucher")
        waitText("Hasil (2 Voucher)")
        val names = users("vc-app-").map { it["name"]!! }
        rowAction(names[0], "Salin")
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(names[0], clip.getItemAt(0).text.toString())

        click("Bagikan")
        // Sharing goes through a chooser; the intent it wraps carries text with a User: line for
        // each voucher.
        val chooser = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        names.forEach { assertTrue(text.contains("User: $it")) }
    }

    @Test
    fun printAllPrintOneAndTestPrintToThePickedPrinter() {
        click("Batch")
        type("Jumlah", "2")
        click("Buat Voucher")
        waitText("Hasil (2 Voucher)")
        click("Cetak Semua")
        // Printing before a printer is picked fails with this message.
        waitText("Pilih printer Bluetooth terlebih dahulu di Menu > Printer")

        pickPrinter()
        // The restart shows that the picked printer is kept: the MORE screen still names RPP02.
        start()
        waitFor { state.isConnected }
        click("MORE")
        waitText("Terpilih: RPP02 (00:11:22:33:44:55)")

        click("Tes Bluetooth")
        waitText("Berhasil mencetak 1 voucher")
        // The test print is a one-voucher job whose bytes contain TEST123.
        assertTrue(printed().contains("TEST123"))

        click("VOUCHER")
        rule.onNode(hasText("default") and hasClickAction()).performClick()
        click("paket1")
        click("Batch")
        type("Jumlah", "2")
        click("Buat Voucher")
        waitText("Hasil (2 Voucher)")
        // takeLast(2) keeps the two users just made; the earlier batch's two users are still on
        // the router.
        val names = users("vc-app-").map { it["name"]!! }.takeLast(2)
        click("Cetak Semua")
        waitText("Berhasil mencetak 2 voucher")
        val job = printed()
        names.forEach { assertTrue(job.contains(it)) }
        // Batch users have equal name and password and print as KODE VOUCHER tickets, one per
        // voucher. Two headers therefore mean both tickets went in one job.
        assertEquals(2, Regex("KODE VOUCHER").findAll(job).count())

        rowAction(names[1], "Cetak")
        waitText("Berhasil mencetak 1 voucher")
        val one = printed()
        assertTrue(one.contains(names[1]))
        // Printing from one row sends only that row's voucher.
        assertFalse(one.contains(names[0]))
    }
}
