/*
 * The small parts of the voucher form (VoucherScreenContent): the printer chip, the mode
 * segments (0 single, 1 batch, 2 manual), the profile, server and character-set dropdowns, and the
 * field and button labels. The dropdowns run inside an ExposedDropdownMenuBox and change the
 * caller's MutableState holders only on dismiss or pick.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.WelnonexAppState

/**
 * The order is part of the meaning: each label's index is the value stored in voucherMode.
 * GenerateButtonLabel tests for 2, which is the third entry, "Manual". Reordering or inserting a
 * label changes what every stored mode means.
 */
private val voucherModes = listOf("Satuan", "Batch", "Manual")

/** Character sets as RosScriptHelper.generateVoucherCode reads them. */
private val charModes = listOf("lower", "num", "upper", "mix")

/**
 * Reads state.selectedPrinterName each time it composes, so the chip shows whatever printer name
 * the app state currently holds.
 */
@Composable
internal fun PrinterChipLabel(state: WelnonexAppState) {
    Text(state.selectedPrinterName)
}

@Composable
internal fun PrinterChipIcon() {
    // The null content description leaves the icon without its own description; the chip's label
    // text next to it names the printer.
    Icon(Icons.Rounded.Print, null, Modifier.size(18.dp))
}

/**
 * Runs only inside a SingleChoiceSegmentedButtonRow, its receiver scope. Each index i is both the
 * selection test and the value written on click, so a voucherMode of 0, 1 or 2 selects exactly one
 * segment. Any other value selects none. itemShape(i, size) gives only the first and last segments
 * rounded outer corners.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.VoucherModeSegments(voucherMode: MutableState<Int>) {
    voucherModes.forEachIndexed { i, label ->
        SegmentedButton(
            selected = voucherMode.value == i,
            onClick = { voucherMode.value = i },
            shape = SegmentedButtonDefaults.itemShape(i, voucherModes.size),
        ) { Text(label) }
    }
}

/**
 * Shared body of the three dropdowns: a read-only field anchored to the enclosing box, and the
 * menu under it. It reports the picked position, so each caller maps the index back into its own
 * list. This function only ever sets menuOpen to false; opening the menu is left to the enclosing
 * box.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.DropdownItems(
    label: String,
    value: String,
    menuOpen: MutableState<Boolean>,
    options: List<String>,
    onPick: (Int) -> Unit,
) {
    // onValueChange ignores input and readOnly blocks typing, so the shown value changes only when
    // the caller's state changes after a pick. menuAnchor links the field to the box that the menu
    // opens from.
    OutlinedTextField(
        value = value,
        onValueChange = {},
        modifier = Modifier.menuAnchor().fillMaxWidth(),
        readOnly = true,
        label = { Text(label) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = menuOpen.value) },
    )
    // A dismiss closes the menu without calling onPick, so the previous selection stays.
    ExposedDropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
        // onPick runs before the menu closes, within the same click. An empty options list opens a
        // menu with no items.
        options.forEachIndexed { i, option ->
            DropdownMenuItem(text = { Text(option) }, onClick = { onPick(i); menuOpen.value = false })
        }
    }
}

/**
 * Picking writes only the index into selectedProfileIdx; the field shows selectedProfile, which
 * the caller passes in. The two agree only when the caller derives selectedProfile from profiles
 * at that index.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ProfileDropdownItems(
    selectedProfile: Map<String, String>?,
    profileMenu: MutableState<Boolean>,
    profiles: List<Map<String, String>>,
    selectedProfileIdx: MutableState<Int>,
) {
    // A profile without a "name" key appears as an empty item, and a null selectedProfile leaves
    // the field empty.
    DropdownItems("Profil", selectedProfile?.get("name").orEmpty(), profileMenu, profiles.map { it["name"].orEmpty() }) {
        selectedProfileIdx.value = it
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ServerDropdownItems(
    selectedServer: MutableState<String>,
    serverMenu: MutableState<Boolean>,
    state: WelnonexAppState,
) {
    // Stores the server's name string, not the index, by looking the index up in
    // state.hotspotServers when the item is clicked.
    DropdownItems("Server", selectedServer.value, serverMenu, state.hotspotServers) {
        selectedServer.value = state.hotspotServers[it]
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.CharModeItems(charMode: MutableState<String>, charMenu: MutableState<Boolean>) {
    // Stores the chosen string; for example, picking the fourth item stores "mix".
    DropdownItems("Karakter", charMode.value, charMenu, charModes) { charMode.value = charModes[it] }
}

/**
 * Indonesian labels: Jumlah means quantity, Panjang means length, and Komentar means comment.
 */
@Composable
internal fun QuantityLabel() = Text("Jumlah")

@Composable
internal fun LengthLabel() = Text("Panjang")

@Composable
internal fun PrefixLabel() = Text("Prefix")

@Composable
internal fun ManualUserLabel() = Text("Username")

@Composable
internal fun ManualPassLabel() = Text("Password")

@Composable
internal fun ManualCommentLabel() = Text("Komentar")

@Composable
internal fun GenerateButtonLabel(voucherMode: MutableState<Int>) {
    // Only mode 2 changes the text; for example, mode 1 (batch) shows "Buat Voucher", the same as
    // mode 0.
    Text(if (voucherMode.value == 2) "Simpan Voucher Manual" else "Buat Voucher")
}
