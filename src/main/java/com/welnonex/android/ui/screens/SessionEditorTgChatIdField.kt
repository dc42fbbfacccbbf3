/*
 * Supplies one lazy-list item: a single-line outlined text field labelled "Telegram Chat ID".
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Every edit is stored as typed, with no digit filter or sign check, so tgChatId can hold any text
 * the user enters.
 */
internal fun SessionEditorTgChatIdField(
    tgChatId: MutableState<String>,
): @Composable LazyItemScope.() -> Unit = {
    OutlinedTextField(
        tgChatId.value,
        { tgChatId.value = it },
        label = { Text("Telegram Chat ID") },
        singleLine = true,
    )
}
