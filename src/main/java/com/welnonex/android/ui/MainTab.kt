/*
 * Defines five fixed tab values, HOME through MORE, whose ordinals follow declaration order.
 */
package com.welnonex.android.ui

enum class MainTab { HOME, HOTSPOT, VOUCHER, PPP, MORE }
