/*
 * Supplies one lazy-list item: a single-line outlined text field labelled "User".
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The returned lambda shows user.value and writes each edit back unchanged, so the caller's state
 * holds the text and drives recomposition.
 */
internal fun SessionEditorUserField(
    user: MutableState<String>,
): @Composable LazyItemScope.() -> Unit = {
    OutlinedTextField(
        user.value,
        { user.value = it },
        label = { Text("User") },
        singleLine = true,
    )
}
