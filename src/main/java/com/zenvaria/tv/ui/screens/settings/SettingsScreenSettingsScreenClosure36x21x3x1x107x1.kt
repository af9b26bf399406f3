/*
 * Bound function reference that passes a Boolean to SettingsViewModel.setEpgVodActionsEnabled; its
 * owner, name, signature and receiver decide whether two such references compare equal.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x107x1(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        SettingsViewModel::class.java,
        "setEpgVodActionsEnabled",
        "setEpgVodActionsEnabled(Z)V",
        0,
    ),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) {
        (this.receiver as SettingsViewModel).setEpgVodActionsEnabled(p1)
    }
}
