/*
 * Supplies one lazy-list item: a single-line outlined text field labelled "Port" whose edits are
 * stripped to digits.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Typing "80a" stores "80", and pasting " 8 7 " stores "87". Clearing the field stores an empty
 * string, so port.value may be empty.
 */
internal fun SessionEditorPortField(
    port: MutableState<String>,
): @Composable LazyItemScope.() -> Unit = {
    OutlinedTextField(
        port.value,
        // Only digits are kept from the typed text.
        { port.value = it.filter { c -> c.isDigit() } },
        label = { Text("Port") },
        singleLine = true,
    )
}
