/*
 * Turns a per-item content-type function into lookup by index; null results pass through
 * unchanged.
 */
package com.welnonex.android.ui.screens

class ItemContentTypeWrapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
