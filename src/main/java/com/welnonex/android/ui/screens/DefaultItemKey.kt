/*
 * Key function that returns null for every item, whatever its type.
 * The Nothing? return type means null is the only value this function can ever give.
 */
package com.welnonex.android.ui.screens

// Default lambda for lazy items: always yields null
object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
