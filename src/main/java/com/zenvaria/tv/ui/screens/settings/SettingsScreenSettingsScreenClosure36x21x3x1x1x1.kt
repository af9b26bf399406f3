/*
 * Bound function reference that calls setWatchlistOnHome on its SettingsViewModel receiver with
 * the Boolean it gets; the (Z)V signature marks one Boolean parameter and no result.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x1x1(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setWatchlistOnHome",
        "setWatchlistOnHome(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setWatchlistOnHome(p1)
    }
}
