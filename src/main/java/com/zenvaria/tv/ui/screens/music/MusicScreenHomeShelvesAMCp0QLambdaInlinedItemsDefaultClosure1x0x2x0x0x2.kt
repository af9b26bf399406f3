/*
 * Turns a list index into an item key by passing the item at that index to the key function.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenHomeShelvesAMCp0QLambdaInlinedItemsDefaultClosure1x0x2x0x0x2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
