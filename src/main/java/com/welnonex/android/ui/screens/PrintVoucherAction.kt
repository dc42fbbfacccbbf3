/*
 * Prints one voucher by wrapping it in a single-item list for the shared batch print call.
 */
package com.welnonex.android.ui.screens

import com.welnonex.android.printer.VoucherPrintItem
import com.welnonex.android.ui.WelnonexAppState

internal class PrintVoucherAction(
    val state: WelnonexAppState,
    val vc: VoucherPrintItem,
) : (() -> Unit) {
    override operator fun invoke() {
        state.printGeneratedVouchers(listOf(vc))
    }
}
