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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.WelnonexAppState

@Composable
fun VoucherScreen(state: WelnonexAppState) {
    // The context is read once here and passed down to the controls, the header and every voucher
    // row.
    val context = LocalContext.current

    val voucherMode = remember { mutableStateOf(0) }
    val selectedServer = remember { mutableStateOf("all") }
    val selectedProfileIdx = remember { mutableStateOf(0) }
    // Quantity and length are held as text, with defaults of 5 and 6. They are passed on unparsed.
    val qtyText = remember { mutableStateOf("5") }
    val lengthText = remember { mutableStateOf("6") }
    val charMode = remember { mutableStateOf("lower") }
    val sameUserPass = remember { mutableStateOf(true) }
    val prefix = remember { mutableStateOf("") }
    val manualUser = remember { mutableStateOf("") }
    val manualPass = remember { mutableStateOf("") }
    val manualComment = remember { mutableStateOf("") }
    val serverMenu = remember { mutableStateOf(false) }
    val profileMenu = remember { mutableStateOf(false) }
    val charMenu = remember { mutableStateOf(false) }

    val profiles = state.hotspotProfiles
    // getOrNull gives null when the index is past the end, such as index 0 with an empty profile
    // list. The controls then get null instead of the list throwing.
    val selectedProfile = profiles.getOrNull(selectedProfileIdx.value)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 14.dp),
        contentPadding = PaddingValues(top = 12.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            with(VoucherFormItem(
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
                sameUserPass = sameUserPass
            )) { invoke() }
        }

        val vouchers = state.generatedVouchers
        // With no generated vouchers, only the controls item is shown.
        if (vouchers.isNotEmpty()) {
            item { with(VoucherResultsItem(state, context)) { invoke() } }

            // No key is given, so rows are identified by their position in the list.
            items(vouchers) { voucher ->
                Card(shape = RoundedCornerShape(12.dp)) { VoucherCardContent(voucher, context, state).invoke(this) }
            }
        }
    }
}
