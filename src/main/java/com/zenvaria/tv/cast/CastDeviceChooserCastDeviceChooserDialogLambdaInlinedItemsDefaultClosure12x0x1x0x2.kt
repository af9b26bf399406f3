/*
 * Returns thisKey of the item at index p1; an out-of-range index makes items.get throw.
 */
package com.zenvaria.tv.cast

class CastDeviceChooserCastDeviceChooserDialogLambdaInlinedItemsDefaultClosure12x0x1x0x2(
    private val thisKey: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return thisKey.invoke(items.get(p1))
    }
}
