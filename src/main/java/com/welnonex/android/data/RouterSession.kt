/*
 * One saved RouterOS login: where the router is, how to log in, how the hotspot is named on
 * vouchers, the currency of prices and the Telegram bot that receives reports.
 */
package com.welnonex.android.data

import java.util.UUID

data class RouterSession(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val host: String = "",
    val port: Int = 8728,
    val username: String = "admin",
    val password: String = "",
    val hotspotName: String = "",
    val dnsName: String = "",
    val currency: String = "Rp",
    val tgEnabled: Boolean = false,
    val tgToken: String = "",
    val tgChatId: String = "",
)
