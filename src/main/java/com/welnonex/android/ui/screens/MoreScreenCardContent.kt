/*
 * Renders the Bluetooth printer card body: a title row with a scan button and, once a printer is
 * chosen, a test-print button; then a status line and a tappable list of paired devices. All data
 * and actions go through WelnonexAppState. Scanning calls the permission callback and then
 * refreshPairedPrinters, tapping a device calls selectPrinter, and the test button sends one
 * sample voucher through printGeneratedVouchers.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welnonex.android.printer.BtPrinterDevice
import com.welnonex.android.printer.VoucherPrintItem
import com.welnonex.android.ui.WelnonexAppState

// Content of the Bluetooth printer card on the "More" screen.
@Composable
internal fun ColumnScope.PrinterBluetoothCardContent(state: WelnonexAppState, onRequestBtPermission: () -> Unit) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // SpaceBetween keeps the icon and title at the start and the button group at the end of
        // the full-width row.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Print, null, tint = MaterialTheme.colorScheme.primary)
                Spacer(modifier = Modifier.width(8.dp))
                Text("Printer Bluetooth", fontWeight = FontWeight.Bold)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Both calls run in the same click, with the permission callback first and the
                // paired list refresh second.
                OutlinedButton(onClick = { onRequestBtPermission(); state.refreshPairedPrinters() }) {
                    Text("Scan Printer Bluetooth")
                }
                // The test button appears only when selectedPrinterAddr is neither empty nor
                // whitespace.
                if (state.selectedPrinterAddr.isNotBlank()) {
                    // Prints a sample voucher to test the selected printer
                    FilledTonalButton(onClick = {
                        val hotspotName = state.activeSession?.hotspotName ?: "WELNONEX"
                        val dns = state.activeSession?.dnsName.orEmpty()
                        state.printGeneratedVouchers(listOf(
                            VoucherPrintItem(hotspotName, "TEST123", "TEST123", "1-Hari", "1d", "Rp 2.000", dns)
                        ))
                    }) { Text("Tes Bluetooth") }
                }
            }
        }
        // It checks the same blank test as the test button, so the status line names a printer
        // only when the test button is shown.
        Text(
            if (state.selectedPrinterAddr.isBlank()) "Belum ada printer dipilih (pair dulu di Pengaturan Bluetooth HP)"
            else "Terpilih: ${state.selectedPrinterName} (${state.selectedPrinterAddr})",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        state.pairedPrinters.forEach { dev ->
            TextButton(onClick = { state.selectPrinter(dev) }) {
                // A device is ticked when it equals the stored printer (name and address); unticked
                // rows get two spaces in place of the tick.
                Text(if (dev == BtPrinterDevice(state.selectedPrinterName, state.selectedPrinterAddr)) "✓ " else "  ")
                Text(dev.name)
            }
        }
    }
}
