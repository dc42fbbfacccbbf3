package com.welnonex.android.printer

/** Perangkat printer Bluetooth yang sudah dipairing. */
data class BtPrinterDevice(val name: String, val address: String)
