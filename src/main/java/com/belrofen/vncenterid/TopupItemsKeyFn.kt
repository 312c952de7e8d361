package com.belrofen.vncenterid

// Default per-item function for the top-up list: always yields null
object TopupItemsKeyFn : (Any?) -> Any? {
    /**
     * The item is ignored, so every item gets the same null result.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
