/*
 * Shows the voucher screen as one scrolling lazy list. The first item is the controls, built from
 * form values held locally and the hotspot profiles in the app state. When the app state has
 * generated vouchers, a header and one row per voucher follow. The local values are kept with
 * remember, so they survive recomposition but go back to their defaults when the composable leaves
 * the composition.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.WelnonexAppState

@Composable
fun VoucherScreen(state: WelnonexAppState) {
    // The context is read once here and passed down to the controls, the header and every voucher
    // row.
    val context = LocalContext.current

    var voucherMode by remember { mutableStateOf(0) }
    var selectedServer by remember { mutableStateOf("all") }
    var selectedProfileIdx by remember { mutableStateOf(0) }
    // Quantity and length are held as text, with defaults of 5 and 6. They are passed on unparsed.
    var qtyText by remember { mutableStateOf("5") }
    var lengthText by remember { mutableStateOf("6") }
    var charMode by remember { mutableStateOf("lower") }
    var sameUserPass by remember { mutableStateOf(true) }
    var prefix by remember { mutableStateOf("") }
    var manualUser by remember { mutableStateOf("") }
    var manualPass by remember { mutableStateOf("") }
    var manualComment by remember { mutableStateOf("") }
    var serverMenu by remember { mutableStateOf(false) }
    var profileMenu by remember { mutableStateOf(false) }
    var charMenu by remember { mutableStateOf(false) }

    val profiles = state.hotspotProfiles
    // getOrNull gives null when the index is past the end, such as index 0 with an empty profile
    // list. The controls then get null instead of the list throwing.
    val selectedProfile = profiles.getOrNull(selectedProfileIdx)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 14.dp),
        contentPadding = PaddingValues(top = 12.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            VoucherControls(
                state = state,
                voucherMode = voucherMode,
                profileMenu = profileMenu,
                selectedProfile = selectedProfile,
                profiles = profiles,
                selectedProfileIdx = selectedProfileIdx,
                serverMenu = serverMenu,
                selectedServer = selectedServer,
                qtyText = qtyText,
                manualUser = manualUser,
                manualPass = manualPass,
                manualComment = manualComment,
                lengthText = lengthText,
                prefix = prefix,
                charMenu = charMenu,
                charMode = charMode,
                sameUserPass = sameUserPass,
                context = context
            )
        }

        val vouchers = state.generatedVouchers
        // With no generated vouchers, only the controls item is shown.
        if (vouchers.isNotEmpty()) {
            item { VoucherListHeader(state, context) }

            // No key is given, so rows are identified by their position in the list.
            items(vouchers) { voucher ->
                VoucherItem(voucher, context, state)
            }
        }
    }
}
