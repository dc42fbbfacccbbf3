/*
 * Resolves items[index] and passes it to the content-type function, which may return null.
 */
package com.welnonex.android.ui.screens

class HotspotItemContentTypeWrapperSecond(
    private val contentType: (Map<String, Any?>) -> Any?,
    private val items: List<Map<String, Any?>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
