/*
 * Supplies one lazy-list item: a single-line outlined text field labelled "Password".
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The returned lambda shows pass.value and writes each edit back unchanged, so the caller's state
 * holds the text and drives recomposition.
 */
internal fun SessionEditorPassField(
    pass: MutableState<String>,
): @Composable LazyItemScope.() -> Unit = {
    OutlinedTextField(
        pass.value,
        { pass.value = it },
        label = { Text("Password") },
        singleLine = true,
    )
}
