/*
 * Renders the voucher-generation form as a card-like column inside a parent ColumnScope. Every
 * input lives in MutableState holders passed in by the caller, so values survive recomposition and
 * stay visible to the caller. voucherMode chooses the layout: 2 shows manual user, password and
 * comment fields, and any other value shows the length, prefix, character-mode and
 * same-user/password controls, with 1 also adding a quantity field. The button reads those holders
 * on click and routes to notify, createManualVoucher or generateVouchers on WelnonexAppState.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ConfirmationNumber
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.WelnonexAppState

@Composable
internal fun ColumnScope.VoucherScreenContent(
    state: WelnonexAppState,
    voucherMode: MutableState<Int>,
    profileMenu: MutableState<Boolean>,
    selectedProfile: Map<String, String>?,
    profiles: List<Map<String, String>>,
    selectedProfileIdx: MutableState<Int>,
    serverMenu: MutableState<Boolean>,
    selectedServer: MutableState<String>,
    qtyText: MutableState<String>,
    manualUser: MutableState<String>,
    manualPass: MutableState<String>,
    manualComment: MutableState<String>,
    lengthText: MutableState<String>,
    prefix: MutableState<String>,
    charMenu: MutableState<Boolean>,
    charMode: MutableState<String>,
    sameUserPass: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.ConfirmationNumber, null, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(8.dp))
                Text("Generate Voucher", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
            // The printer chip appears only when a printer name is set, so an empty or
            // whitespace-only name hides it.
            if (state.selectedPrinterName.isNotBlank()) {
                AssistChip(
                    onClick = {},
                    label = { PrinterChipLabel(state) },
                    leadingIcon = { PrinterChipIcon() },
                )
            }
        }

        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            VoucherModeSegments(voucherMode)
        }

        // The expansion callback flips the stored flag instead of using the value it is given, so
        // each expand request toggles the menu.
        ExposedDropdownMenuBox(expanded = profileMenu.value, onExpandedChange = { profileMenu.value = !profileMenu.value }) {
            ProfileDropdownItems(selectedProfile, profileMenu, profiles, selectedProfileIdx)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The weight modifier shares the row width with the quantity field when that field is
            // present, and lets the server menu fill the row when it is not.
            ExposedDropdownMenuBox(expanded = serverMenu.value, onExpandedChange = { serverMenu.value = !serverMenu.value }, modifier = Modifier.weight(1f)) {
                ServerDropdownItems(selectedServer, serverMenu, state)
            }
            // The quantity field appears only in mode 1, so other non-manual modes always generate
            // a single voucher.
            if (voucherMode.value == 1) {
                // Non-digit characters are dropped as the user types, so the text can only be
                // empty or all digits, and parsing happens later on click.
                OutlinedTextField(value = qtyText.value, onValueChange = { qtyText.value = it.filter { ch -> ch.isDigit() } }, label = { QuantityLabel() }, modifier = Modifier.weight(1f), singleLine = true)
            }
        }

        // Mode 2 takes the credentials as typed and has no length, prefix or character settings.
        if (voucherMode.value == 2) {
            OutlinedTextField(value = manualUser.value, onValueChange = { manualUser.value = it }, label = { ManualUserLabel() }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(value = manualPass.value, onValueChange = { manualPass.value = it }, label = { ManualPassLabel() }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(value = manualComment.value, onValueChange = { manualComment.value = it }, label = { ManualCommentLabel() }, modifier = Modifier.fillMaxWidth(), singleLine = true)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Like quantity, length keeps digits only, and the click handler supplies the
                // range and the default.
                OutlinedTextField(value = lengthText.value, onValueChange = { lengthText.value = it.filter { ch -> ch.isDigit() } }, label = { LengthLabel() }, modifier = Modifier.weight(1f), singleLine = true)
                OutlinedTextField(value = prefix.value, onValueChange = { prefix.value = it }, label = { PrefixLabel() }, modifier = Modifier.weight(1f), singleLine = true)
            }
            ExposedDropdownMenuBox(expanded = charMenu.value, onExpandedChange = { charMenu.value = !charMenu.value }) {
                CharModeItems(charMode, charMenu)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("User = Password (Mode Voucher)")
                // The switch is shown only outside mode 2, but its value is passed to
                // generateVouchers in every generated mode.
                Switch(checked = sameUserPass.value, onCheckedChange = { sameUserPass.value = it })
            }
        }
        // The button is enabled only while state reports a connection and no load in progress.
        Button(
            onClick = {
                if (selectedProfile == null) {
                    // Without a loaded profile nothing is created, and the user only sees a
                    // notice.
                    state.notify("Profil Hotspot belum dimuat / kosong")
                } else if (voucherMode.value == 2) {
                    state.createManualVoucher(selectedServer.value, selectedProfile, manualUser.value, manualPass.value, manualComment.value)
                } else {
                    // In mode 1, "80" becomes 50, "0" becomes 1, and an empty field gives null,
                    // which falls back to 5. A digit string too long for Int also parses to null
                    // and gives 5.
                    val qty = if (voucherMode.value == 1) qtyText.value.toIntOrNull()?.coerceIn(1, 50) ?: 5 else 1
                    // "3" is raised to 4, "20" is capped at 12, and an empty or overflowing value
                    // falls back to 6.
                    val len = lengthText.value.toIntOrNull()?.coerceIn(4, 12) ?: 6
                    state.generateVouchers(selectedServer.value, selectedProfile, qty, len, charMode.value, sameUserPass.value, prefix.value)
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = state.isConnected && !state.isLoading,
        ) {
            GenerateButtonLabel(voucherMode)
        }
    }
}
