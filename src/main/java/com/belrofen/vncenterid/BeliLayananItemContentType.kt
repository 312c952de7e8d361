/*
 * Maps a list index to the contentType of the item stored there.
 */
package com.belrofen.vncenterid

internal class BeliLayananItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
