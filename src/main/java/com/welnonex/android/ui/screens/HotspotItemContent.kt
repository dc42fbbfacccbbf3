/*
 * Shows one hotspot entry, taken from a list of string-keyed maps, as a card. The invoke operator
 * is called with a list index inside a lazy list item. It reads the name and on-login text from
 * that map and splits on-login into mode, price and validity, each with a fallback. These values
 * form a one-line summary under the bold name.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.WelnonexAppState
import kotlinx.coroutines.CoroutineScope

// Renders one hotspot entry of the list as a card with its on-login settings
class HotspotItemContent(
    private val items: List<Map<String, Any?>>,
    private val scope: CoroutineScope,
    private val state: WelnonexAppState
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val p = items[index]
        // A missing or null value becomes an empty string, while a non-String value makes the cast
        // throw.
        val pid = p[".id"] as String? ?: ""
        val pname = p["name"] as String? ?: ""
        val onLogin = p["on-login"] as String? ?: ""
        // on-login holds comma-separated fields: [1] mode, [2] price, [3] validity
        val parts = onLogin.split(",")
        // Each field falls back when the split is too short: an empty on-login splits to [""],
        // giving mode "0", price "0" and validity "-".
        val expMode = if (parts.size > 1) parts[1] else "0"
        val price = if (parts.size > 2) parts[2] else "0"
        val validity = if (parts.size > 3) parts[3] else "-"
        // This is true if either marker substring appears anywhere in on-login, and it appends the
        // TG note to the summary.
        val hasTg = onLogin.contains("PENJUALAN%20VOUCHER") || onLogin.contains("Voucher%20Terjual")
        
        Card(shape = RoundedCornerShape(12.dp)) {
            Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The weight lets the text column take the remaining width, which keeps the button
                // at the row's end.
                Column(Modifier.weight(1f)) {
                    Text(pname, fontWeight = FontWeight.Bold)
                    Text(
                        "Mode: $expMode • Durasi: $validity • Harga: $price ${if (hasTg) "• TG Aktif" else ""}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall
                    )
                }
                IconButton(onClick = { removeHotspotProfileAction(scope, state, pid) }) {
                    Icon(Icons.Default.Delete, "Hapus profil")
                }
            }
        }
    }
}
