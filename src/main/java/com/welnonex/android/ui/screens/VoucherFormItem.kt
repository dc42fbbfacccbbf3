/*
 * Wraps the voucher generation form in a rounded card as one lazy-list item. It keeps references
 * to MutableState holders owned by the caller, so edits made inside VoucherScreenContent land in
 * that caller-owned state and survive recomposition of this item.
 */
package com.welnonex.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.welnonex.android.ui.WelnonexAppState

/**
 * The profile list and selectedProfile are plain values captured at construction; unlike the
 * MutableState fields, new values reach the form only when this item is rebuilt.
 */
internal class VoucherFormItem(
    private val state: WelnonexAppState,
    private val voucherMode: MutableState<Int>,
    private val profileMenu: MutableState<Boolean>,
    private val selectedProfile: Map<String, String>?,
    private val profiles: List<Map<String, String>>,
    private val selectedProfileIdx: MutableState<Int>,
    private val serverMenu: MutableState<Boolean>,
    private val selectedServer: MutableState<String>,
    private val qtyText: MutableState<String>,
    private val manualUser: MutableState<String>,
    private val manualPass: MutableState<String>,
    private val manualComment: MutableState<String>,
    private val lengthText: MutableState<String>,
    private val prefix: MutableState<String>,
    private val charMenu: MutableState<Boolean>,
    private val charMode: MutableState<String>,
    private val sameUserPass: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Card(shape = RoundedCornerShape(14.dp)) {
            // Arguments are passed by position in constructor order, so reordering either list
            // silently swaps states of the same type.
            VoucherScreenContent(
                state, voucherMode, profileMenu, selectedProfile, profiles, selectedProfileIdx, serverMenu, selectedServer, qtyText, manualUser, manualPass, manualComment, lengthText, prefix, charMenu, charMode, sameUserPass
            )
        }
    }
}
