package com.belrofen.vncenterid

// Callback hoisted untuk LazyGrid items(items, key): index -> key.
class HomeItemsKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * The index must be within items, and each key must be unique in the grid.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
