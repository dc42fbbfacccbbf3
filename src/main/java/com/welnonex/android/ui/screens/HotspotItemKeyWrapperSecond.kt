/*
 * Same index-to-item key adapter as HotspotItemKeyWrapper, and an out-of-range index throws.
 */
package com.welnonex.android.ui.screens

class HotspotItemKeyWrapperSecond(
    private val key: (Map<String, Any?>) -> Any,
    private val items: List<Map<String, Any?>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
