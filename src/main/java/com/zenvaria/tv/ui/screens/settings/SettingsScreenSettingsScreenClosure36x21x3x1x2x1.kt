/*
 * Binds setComingUpOnHome on a given SettingsViewModel as a one-argument Boolean callback that
 * passes a settings toggle value through unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x2x1(receiver: Any?) : FunctionReferenceImpl(1, receiver, SettingsViewModel::class.java, "setComingUpOnHome", "setComingUpOnHome(Z)V", 0), (Boolean) -> Any? {
    override fun invoke(value: Boolean) {
        (receiver as SettingsViewModel).setComingUpOnHome(value)
    }
}
