/*
 * Index lookup over items for content type, whose result may be null, unlike the key lookup.
 */
package com.welnonex.android.ui.screens

class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
