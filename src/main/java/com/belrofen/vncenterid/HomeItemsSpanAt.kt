/*
 * Adapts a per-item span lambda to the index-based form LazyGrid expects by looking each index up
 * in the held list.
 */
package com.belrofen.vncenterid

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Callback hoisted untuk LazyGrid items(span): (scope, index) -> span.
class HomeItemsSpanAt<T>(
    private val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws from the list lookup.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
