package com.belrofen.vncenterid

// Callback default untuk items: item apa pun -> null.
object HomeItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Always returns null for every item, so no explicit key is given.
     */
    override fun invoke(item: Any?): Nothing? = null
}
