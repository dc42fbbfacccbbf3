/*
 * Function object that ignores its argument and always returns null.
 */
package com.welnonex.android.ui.screens

object HotspotItemNoKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
