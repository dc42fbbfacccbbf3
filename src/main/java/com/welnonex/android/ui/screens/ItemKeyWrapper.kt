/*
 * Adapts a per-item key function to lookup by index into a fixed list.
 */
package com.welnonex.android.ui.screens

class ItemKeyWrapper(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
