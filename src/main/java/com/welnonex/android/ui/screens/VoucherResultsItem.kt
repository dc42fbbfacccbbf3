/*
 * Renders the header row above the generated vouchers, with a count and two actions over
 * state.generatedVouchers. One action shares every voucher as plain text through the system
 * chooser. The other sends the whole list to state.printGeneratedVouchers. Both read the list when
 * clicked, so they act on whatever is current at that moment.
 */
package com.welnonex.android.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.WelnonexAppState

internal class VoucherResultsItem(
    private val state: WelnonexAppState,
    private val context: Context,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The count comes from the list size, so an empty list shows 0 and both buttons stay
            // enabled.
            Text("Hasil (${state.generatedVouchers.size} Voucher)", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                FilledTonalButton(onClick = {
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        // Each voucher becomes four lines, and vouchers are separated by a blank
                        // line; two vouchers give eight text lines with one empty line between
                        // them.
                        putExtra(Intent.EXTRA_TEXT, state.generatedVouchers.joinToString("\n\n") { 
                            "Hotspot: ${it.hotspotName}\nUser: ${it.username}\nPass: ${it.password}\nProfil: ${it.profile}" 
                        })
                        // The text/plain type lets any app that accepts plain text appear in the
                        // chooser.
                        type = "text/plain"
                    }
                    context.startActivity(Intent.createChooser(sendIntent, "Bagikan Voucher"))
                }) { Row { Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Bagikan") } }
                // Passes the full current list, unlike the per-voucher print action, which wraps a
                // single item.
                Button(onClick = { state.printGeneratedVouchers(state.generatedVouchers) }) { Row { Icon(Icons.Default.Print, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Cetak Semua") } }
            }
        }
    }
}
