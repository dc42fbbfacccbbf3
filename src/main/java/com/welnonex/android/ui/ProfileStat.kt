/*
 * Holds a name, an integer count and a Double total as one immutable value compared by content.
 */
package com.welnonex.android.ui

data class ProfileStat(val name: String, val qty: Int, val sum: Double)
