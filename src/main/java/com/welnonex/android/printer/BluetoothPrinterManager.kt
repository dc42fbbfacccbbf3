/*
 * Lists bonded Bluetooth devices and prints hotspot vouchers to an ESC/POS receipt printer over an
 * RFCOMM socket. A caller takes an address from getPairedDevices and passes it with the vouchers
 * to printVouchers. printVouchers connects, sends the whole payload that buildEscPosPayload
 * assembled in one write, waits briefly and then closes the socket. Every failure comes back as a
 * Result carrying a message instead of being thrown. Each print opens and closes its own socket,
 * so calls share only the context and the UUID.
 */
package com.welnonex.android.printer

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.UUID

/**
 * Thermal printer Bluetooth (SPP / RFCOMM) via ESC/POS.
 *
 * Layout voucher: username/password bold; jika `user` == `pass` ditampilkan
 * "KODE VOUCHER" dengan ukuran font besar; catatan kaki berisi link login.
 *
 * Pemakaian: panggil [getPairedDevices] untuk daftar printer, lalu [printVouchers].
 */
class BluetoothPrinterManager(private val context: Context) {

    // UUID standar Serial Port Profile (SPP) untuk koneksi RFCOMM.
    private val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Returns null when there is no BluetoothManager service or it has no adapter, and both
     * callers turn null into a failure Result.
     */
    private fun getAdapter(): BluetoothAdapter? {
        val mgr = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return mgr?.adapter
    }

    /**
     * Daftar perangkat Bluetooth yang sudah dipairing, diurutkan berdasarkan nama.
     * Jika izin Bluetooth belum diberikan, error dikembalikan di dalam Result.
     */
    @SuppressLint("MissingPermission")
    fun getPairedDevices(): Result<List<BtPrinterDevice>> { return try {
        // The elvis return leaves the whole function with a failure before any device list is
        // built.
        val adapter = getAdapter()
            ?: return Result.failure(Exception("Bluetooth tidak tersedia di perangkat ini"))
        if (!adapter.isEnabled) return Result.failure(Exception("Bluetooth belum dinyalakan"))
        // A device with no name becomes "Unknown Device" before sorting, so sortedBy never sees
        // null. A null bonded set gives an empty list, which counts as success.
        Result.success(
            adapter.bondedDevices
                ?.map { BtPrinterDevice(name = it.name ?: "Unknown Device", address = it.address) }
                ?.sortedBy { it.name }
                ?: emptyList()
        )
    } catch (e: SecurityException) {
        // SecurityException is caught before the general Exception so that a missing permission
        // gets its own message.
        Result.failure(Exception("Izin Bluetooth belum diberikan"))
    } catch (e: Exception) {
        Result.failure(e)
    } }

    /**
     * Konek ke printer [printerAddress], kirim rangkaian data ESC/POS untuk seluruh
     * [vouchers], lalu tutup koneksi. Berjalan di Dispatchers.IO.
     */
    @SuppressLint("MissingPermission")
    suspend fun printVouchers(printerAddress: String, vouchers: List<VoucherPrintItem>): Result<Unit> =
        withContext(Dispatchers.IO) {
            // These checks run before any Bluetooth call, so a blank address or an empty list
            // fails without opening a socket.
            if (printerAddress.isBlank()) return@withContext Result.failure(Exception("Printer Bluetooth belum dipilih"))
            if (vouchers.isEmpty()) return@withContext Result.failure(Exception("Tidak ada voucher untuk dicetak"))
            // Declared outside try so the finally block can close it whether connect succeeded,
            // failed or was never reached.
            var socket: BluetoothSocket? = null
            try {
                val adapter = getAdapter()
                    ?: return@withContext Result.failure(Exception("Bluetooth tidak tersedia"))
                val device = adapter.getRemoteDevice(printerAddress)
                // Coba koneksi RFCOMM standar (SPP).
                socket = device.createRfcommSocketToServiceRecord(sppUuid)
                // A running discovery scan slows RFCOMM connections, so discovery is stopped just
                // before connect.
                adapter.cancelDiscovery()
                socket.connect()
                val out: OutputStream = socket.outputStream
                // All vouchers go out in a single write, so each connection carries one continuous
                // job.
                out.write(buildEscPosPayload(vouchers))
                out.flush()
                // Beri waktu printer memproses sebelum socket ditutup.
                Thread.sleep(400)
                Result.success(Unit)
            } catch (e: SecurityException) {
                Result.failure(Exception("Izin Bluetooth ditolak"))
            } catch (e: Exception) {
                // Any other failure, such as an invalid address rejected by getRemoteDevice or an
                // I/O error on connect or write, is wrapped with its message.
                Result.failure(Exception("Gagal cetak: ${e.message}"))
            } finally {
                // Close errors are ignored so they cannot replace the Result already returned.
                try { socket?.close() } catch (e: Exception) { /* abaikan */ }
            }
        }

    /** Bangun payload ESC/POS untuk semua voucher (lebar 32 kolom). */
    private fun buildEscPosPayload(vouchers: List<VoucherPrintItem>): ByteArray {
        val buf = ByteArrayOutputStream()

        // Text and command bytes go into one buffer in call order, so each command applies to the
        // text written after it.
        fun write(s: String) { buf.write(s.toByteArray(Charsets.UTF_8)) }
        fun write(b: ByteArray) { buf.write(b) }

        // Perintah ESC/POS.
        val centerOn = byteArrayOf(0x1B, 0x61, 0x01)   // ESC a 1 — rata tengah
        val leftOn   = byteArrayOf(0x1B, 0x61, 0x00)   // ESC a 0 — rata kiri
        val boldOn   = byteArrayOf(0x1B, 0x45, 0x01)   // ESC E 1 — bold
        val boldOff  = byteArrayOf(0x1B, 0x45, 0x00)   // ESC E 0
        val bigOn    = byteArrayOf(0x1D, 0x21, 0x11)   // GS ! 0x11 — dbl w+h
        val bigOff   = byteArrayOf(0x1D, 0x21, 0x00)   // GS ! 0x00 — normal
        val init     = byteArrayOf(0x1B, 0x40)         // ESC @ — reset printer

        // Sent once per job, it clears any alignment or font mode left over from an earlier print.
        write(init)

        vouchers.forEachIndexed { idx, v ->
            write(centerOn)
            write(boldOn)
            write("${v.hotspotName.uppercase()}\n")
            write(boldOff)
            write("--------------------------------\n")

            // Prints a single code when both values match, for example user "abc" and pass "abc".
            // It stays centered because the header alignment is still in effect.
            if (v.username == v.password) {
                // Mode KODE VOUCHER: user == pass → tampilkan besar di tengah.
                write("KODE VOUCHER\n")
                write(boldOn)
                write(bigOn)
                write("${v.username}\n")
                // Size and bold are reset here so that the detail lines print at normal weight and
                // size.
                write(bigOff)
                write(boldOff)
            } else {
                write(leftOn)
                write("User : ")
                write(boldOn)
                write("${v.username}\n")
                write(boldOff)
                write("Pass : ")
                write(boldOn)
                write("${v.password}\n")
                write(boldOff)
            }

            // Resets alignment to left because the voucher-code branch leaves it centered.
            write(leftOn)
            write("Profil : ${v.profile}\n")
            if (v.validity.isNotBlank()) write("Durasi : ${v.validity}\n")
            // The price line is skipped when it is blank or exactly "0", but a value such as
            // "0.00" still prints.
            if (v.price.isNotBlank() && v.price != "0") write("Harga  : ${v.price}\n")

            if (v.dnsName.isNotBlank()) {
                write(centerOn)
                write("Login: http://${v.dnsName}\n")
            }

            write(centerOn)
            write("================================\n")
            // One blank line separates vouchers, and only the last one gets three line feeds,
            // which advance the paper further after the job.
            if (idx == vouchers.lastIndex) write("\n\n\n") else write("\n")
        }

        return buf.toByteArray()
    }
}
