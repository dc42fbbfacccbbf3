/*
 * The ESC/POS job that printVouchers writes to the printer's socket (Robolectric's Bluetooth
 * shadows play the paired printer), and its refusals before any socket is opened.
 */
package com.welnonex.android.printer

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BluetoothPrinterManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = BluetoothPrinterManager(context)
    private val address = "00:11:22:33:44:55"

    /**
     * Prints to the address, then asks the shadow device for its RFCOMM socket and reads every
     * byte the manager wrote to it. getOrThrow makes a refused job fail the test.
     */
    private fun job(vararg vouchers: VoucherPrintItem): ByteArray = runBlocking {
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        manager.printVouchers(address, vouchers.toList()).getOrThrow()
        val socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val sink = shadowOf(socket).outputStreamSink
        sink.readNBytes(sink.available())
    }

    @Test
    fun payloadRules() {
        // The first item has a distinct user and password, no duration, price 0 and a login host.
        // The second has user equal to password, duration 1d and a price, so both ticket forms are
        // shown.
        val bytes = job(
            VoucherPrintItem("hs", "ab12", "xy9", "1-Hari", "", "0", "login.net"),
            VoucherPrintItem("hs", "kode1", "kode1", "1-Hari", "1d", "Rp 2.000", ""),
        )
        // The job opens with ESC @ (0x1B 0x40), the ESC/POS printer reset.
        assertArrayEquals(byteArrayOf(0x1B, 0x40), bytes.copyOf(2))
        val text = String(bytes, Charsets.UTF_8)
        // The separator line follows each ticket, so splitting on it gives the two tickets in
        // order.
        val (first, second) = text.split("================================").let { it[0] to it[1] }
        assertTrue(first.contains("HS\n") && first.contains("User : ") && first.contains("Pass : "))
        // A price of 0 and an empty duration leave out Harga and Durasi, and a distinct user and
        // password print User and Pass lines.
        assertFalse(first.contains("KODE VOUCHER") || first.contains("Harga") || first.contains("Durasi"))
        assertTrue(first.contains("Login: http://login.net\n"))
        assertTrue(second.contains("KODE VOUCHER\n") && second.contains("Durasi : 1d\n") && second.contains("Harga  : Rp 2.000\n"))
        assertFalse(second.contains("User : ") || second.contains("Login:"))
        assertTrue(text.endsWith("================================\n\n\n\n"))
        // The four-newline feed comes once, after the last ticket only.
        assertEquals(1, Regex("\n\n\n\n").findAll(text).count())
    }

    @Test
    fun refusesBlankAddressAndEmptyList() = runBlocking {
        // A blank address, even a single space, is refused with its own message.
        assertEquals("Printer Bluetooth belum dipilih", manager.printVouchers(" ", listOf(VoucherPrintItem("h", "u", "u", "p", "", "", ""))).exceptionOrNull()?.message)
        assertEquals("Tidak ada voucher untuk dicetak", manager.printVouchers(address, emptyList()).exceptionOrNull()?.message)
    }
}
