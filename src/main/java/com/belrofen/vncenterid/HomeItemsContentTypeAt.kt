package com.belrofen.vncenterid

// Callback hoisted untuk LazyGrid items(contentType): index -> contentType.
class HomeItemsContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * A null type is allowed. Items with equal types can reuse each other's composition.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
