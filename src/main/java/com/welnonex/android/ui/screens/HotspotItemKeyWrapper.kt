/*
 * Adapts a per-item key function to index lookup by reading items[index] first.
 */
package com.welnonex.android.ui.screens

class HotspotItemKeyWrapper(
    private val key: (Map<String, Any?>) -> Any,
    private val items: List<Map<String, Any?>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
