/*
 * Function that ignores its argument and always returns null.
 */
package com.zenvaria.tv.cast

object CastDeviceChooserCastDeviceChooserDialogLambdaInlinedItemsDefaultClosure12x0x1x0x1 : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
