/*
 * Key function that ignores its argument and always returns null.
 */
package com.belrofen.vncenterid

internal object BeliLayananDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
