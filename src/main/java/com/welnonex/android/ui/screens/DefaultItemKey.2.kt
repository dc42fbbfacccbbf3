/*
 * Key function that returns null for every item, whatever its type.
 */
package com.welnonex.android.ui.screens

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
