/*
 * Binds setIptvStartLastChannel on a given SettingsViewModel as a one-argument Boolean callback.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x110x1(receiver: Any?) : FunctionReferenceImpl(1, receiver, SettingsViewModel::class.java, "setIptvStartLastChannel", "setIptvStartLastChannel(Z)V", 0), (Boolean) -> Any? {
    override fun invoke(value: Boolean) {
        (receiver as SettingsViewModel).setIptvStartLastChannel(value)
    }
}
