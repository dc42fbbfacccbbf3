/*
 * Renders a profile picker as an extension on ExposedDropdownMenuBoxScope, so it must run inside
 * an ExposedDropdownMenuBox. The caller owns the selection and open flags as MutableState, and
 * this code changes them only on dismiss or pick.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

// Content of the profile dropdown in the PPP renew dialog: read-only anchor field plus the menu of profiles
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.RenewPppDialogMenuContent(
    selectedProf: MutableState<String>,
    menuOpen: MutableState<Boolean>,
    nonIsolir: List<String>,
) {
    // With a no-op onValueChange and readOnly set, the text only changes through selectedProf;
    // menuAnchor places the menu against this field.
    OutlinedTextField(
        value = selectedProf.value,
        onValueChange = {},
        modifier = Modifier.menuAnchor().fillMaxWidth(),
        readOnly = true,
        label = { Text("Profile") },
        trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = menuOpen.value)
            },
    )
    // Dismissing by tapping outside closes the menu but keeps selectedProf unchanged.
    ExposedDropdownMenu(
        expanded = menuOpen.value,
        onDismissRequest = { menuOpen.value = false },
    ) {
        // A click stores that profile and closes the menu; an empty list shows no items.
        nonIsolir.forEach { prof ->
            DropdownMenuItem(
                text = { Text(prof) },
                onClick = {
                    selectedProf.value = prof
                    menuOpen.value = false
                },
            )
        }
    }
}
