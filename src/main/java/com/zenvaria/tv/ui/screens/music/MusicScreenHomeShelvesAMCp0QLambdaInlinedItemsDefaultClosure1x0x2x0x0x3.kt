/*
 * Turns a list index into a content type by passing the item at that index to the content-type
 * function.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenHomeShelvesAMCp0QLambdaInlinedItemsDefaultClosure1x0x2x0x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
