/*
 * Fixed UI labels looked up by key; an unknown key is shown as itself.
 */
package com.welnonex.android.ui

class UiText(private val texts: Map<String, String>) {
    fun s(key: String): String = texts[key] ?: key
}
