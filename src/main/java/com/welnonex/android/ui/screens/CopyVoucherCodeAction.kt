/*
 * Copies a voucher's username to the system clipboard under the label Voucher, then shows a
 * confirmation through state.notify.
 */
package com.welnonex.android.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.welnonex.android.printer.VoucherPrintItem
import com.welnonex.android.ui.WelnonexAppState

internal class CopyVoucherCodeAction(val context: Context, val vc: VoucherPrintItem, val state: WelnonexAppState) : (() -> Unit) {
    override operator fun invoke() {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the username is copied; the password is left out.
        cm.setPrimaryClip(ClipData.newPlainText("Voucher", vc.username))
        state.notify("Kode ${vc.username} disalin")
    }
}
