/*
 * The dashboard's cards and value helpers: the sales card (today's and this month's sales from the
 * router's sale scripts, per profile, with the Telegram report button), the PPP summary, the info
 * card with its rows and usage bars, and the text formats of numbers, uptimes and percentages.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Hub
import androidx.compose.material.icons.rounded.PointOfSale
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.network.RosScriptHelper
import com.welnonex.android.ui.WelnonexAppState
import java.text.NumberFormat
import java.util.Locale

/**
 * Reads counts and totals straight from state, so the card recomposes when they change; every
 * amount is formatted with the active session's currency.
 */
@Composable
internal fun DashboardCardContent(state: WelnonexAppState) {
    // "Rp" when no session is active, the same as RouterSession's default currency.
    val currency = state.activeSession?.currency ?: "Rp"
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SectionTitle(Icons.Rounded.PointOfSale, "Penjualan")
        InfoRow("Hari ini", "${state.todayCount} vcr • ${RosScriptHelper.formatCurrency(state.todayTotal, currency)}")
        InfoRow("Bulan ini", "${state.monthCount} vcr • ${RosScriptHelper.formatCurrency(state.monthTotal, currency)}")
        // One row per entry of dailyByProfile, in list order; an empty list adds no rows.
        state.dailyByProfile.forEach { p ->
            InfoRow(p.name, "${p.qty} vcr • ${RosScriptHelper.formatCurrency(p.sum, currency)}")
        }
        // The button only calls the state, which does the sending and reports how it went.
        FilledTonalButton(onClick = { state.sendDailyReportTelegram() }, modifier = Modifier.fillMaxWidth()) {
            Text("Kirim Laporan Telegram")
        }
    }
}

/**
 * Four counts read from state; the secret count is the size of the loaded secret list.
 */
@Composable
internal fun PppSummaryCardContent(state: WelnonexAppState, currency: String) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SectionTitle(Icons.Rounded.Hub, "Ringkasan PPP")
        InfoRow("Secret", state.pppSecrets.size.toString())
        InfoRow("Aktif", state.pppActiveCount.toString())
        InfoRow("Isolir", state.pppIsolirCount.toString())
        InfoRow("Profil", state.pppProfilesCount.toString())
    }
}

/**
 * Titled card; content runs inside the Column's scope, so callers place their rows directly under
 * the title.
 */
@Composable
internal fun InfoCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(shape = RoundedCornerShape(14.dp)) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            content()
        }
    }
}

@Composable
internal fun InfoRow(label: String, value: String) {
    // SpaceBetween puts the label at the left edge and the value at the right edge of the
    // full-width row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A label with its percentage over a bar filled to fraction (0 to 1). */
@Composable
internal fun UsageBar(label: String, fraction: Float) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // toInt truncates, so a fraction of 0.999 shows "99%".
        InfoRow(label, "${(fraction * 100).toInt()}%")
        // The lambda form reads fraction each time the bar draws.
        LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth())
    }
}

/** 15000.0 -> "15.000" */
internal fun Double.formatThousands(): String =
    NumberFormat.getNumberInstance(Locale("id", "ID")).apply { maximumFractionDigits = 0 }.format(this)

/** RouterOS "1w2d03:04:05" or "2d3h4m5s" -> "1w 2d 03:04:05" or "2d 3h 4m 5s" */
internal fun String.formatUptime(): String = replace(Regex("([wdhms])(?=\\S)"), "$1 ")

/** Used share of a total, both as formatBytes writes them ("12.5 MB"); 0 when either is unknown. */
internal fun computePercent(free: String, total: String): Float {
    // Both texts must parse, or the bar shows 0. Example: free "2 MB" and total "8 MB" give (8 −
    // 2) / 8 = 0.75.
    val f = parseBytes(free) ?: return 0f
    val t = parseBytes(total) ?: return 0f
    // A zero or negative total gives 0 instead of dividing by it, and coerceIn keeps a free value
    // above the total from going below 0.
    return if (t <= 0.0) 0f else ((t - f) / t).toFloat().coerceIn(0f, 1f)
}

/** A percentage such as RouterOS' cpu-load "7" -> 0.07. */
internal fun computePercentFromString(value: String): Float =
    ((value.trim().removeSuffix("%").toFloatOrNull() ?: 0f) / 100f).coerceIn(0f, 1f)

/**
 * Returns null when the number part does not parse; the unit alone never causes null.
 */
private fun parseBytes(text: String): Double? {
    // Splits on a single space: "12.5 MB" becomes ["12.5", "MB"].
    val parts = text.trim().split(" ")
    // A comma decimal is accepted, so "12,5" is read as 12.5.
    val number = parts.getOrNull(0)?.replace(',', '.')?.toDoubleOrNull() ?: return null
    // Units are powers of 1024. A missing or unlisted unit, "B" among them, counts as plain bytes
    // with factor 1.
    val unit = when (parts.getOrNull(1)) { "KB" -> 1024.0; "MB" -> 1024.0 * 1024; "GB" -> 1024.0 * 1024 * 1024; else -> 1.0 }
    // Example: "1.5 KB" gives 1.5 × 1024 = 1536.0.
    return number * unit
}
