package com.welnonex.android.printer

/**
 * Representasi voucher yang siap dicetak.
 */
data class VoucherPrintItem(
    val hotspotName: String,
    val username: String,
    val password: String,
    val profile: String,
    val validity: String,
    val price: String,
    val dnsName: String,
)
