/*
 * Adapts a per-item content-type function to index lookup, and the result may be null.
 */
package com.welnonex.android.ui.screens

class HotspotItemContentTypeWrapper(
    private val contentType: (Map<String, Any?>) -> Any?,
    private val items: List<Map<String, Any?>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
