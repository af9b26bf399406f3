/*
 * Returns thisContentType of the item at index p1, which may be null; an out-of-range index makes
 * items.get throw.
 */
package com.zenvaria.tv.cast

class CastDeviceChooserCastDeviceChooserDialogLambdaInlinedItemsDefaultClosure12x0x1x0x3(
    private val thisContentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return thisContentType.invoke(items.get(p1))
    }
}
