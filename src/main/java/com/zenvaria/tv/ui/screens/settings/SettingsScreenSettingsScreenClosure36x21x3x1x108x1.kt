/*
 * Bound function reference that forwards a Boolean to setFallbackChannelLogosEnabled on its
 * receiver, which invoke casts to SettingsViewModel; the reference keeps that receiver for as long
 * as it lives.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x108x1(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setFallbackChannelLogosEnabled",
        "setFallbackChannelLogosEnabled(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setFallbackChannelLogosEnabled(p1)
    }
}
