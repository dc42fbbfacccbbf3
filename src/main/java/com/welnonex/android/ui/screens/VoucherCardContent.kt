/*
 * Renders one voucher as a card row: a weighted left column shows the login text and a summary
 * line, and a right row holds two icon buttons. Both click handlers are built from the same
 * context, vc and state passed to the constructor, so each button acts on this voucher.
 */
package com.welnonex.android.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.printer.VoucherPrintItem
import com.welnonex.android.ui.WelnonexAppState

// Card body for one voucher: credentials and details on the left, action buttons on the right.
class VoucherCardContent(private val vc: VoucherPrintItem, private val context: Context, private val state: WelnonexAppState) {
    @Composable
    fun invoke(columnScope: ColumnScope) {
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The weight gives this column all width left over after the buttons, so long text
            // narrows the column instead of pushing the buttons off the card.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Shows vc.username alone when it equals vc.password; otherwise both are joined,
                // e.g. "ab12 / xy9".
                Text(if (vc.username == vc.password) vc.username else "${vc.username} / ${vc.password}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.ExtraBold, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.titleMedium)
                // Joins profile and validity with a bullet and adds the price segment only when
                // price is not blank, e.g. "1h • 1d • 5000".
                Text("${vc.profile} • ${vc.validity} ${if (vc.price.isNotBlank()) "• ${vc.price}" else ""}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                IconButton(onClick = CopyVoucherCodeAction(context, vc, state), content = { Icon(Icons.Default.ContentCopy, "Salin") })
                IconButton(onClick = PrintVoucherAction(state, vc), content = { Icon(Icons.Default.Print, "Cetak") })
            }
        }
    }
}
