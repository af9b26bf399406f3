/*
 * Binds setIptvMergeSourceChannels on a given SettingsViewModel as a one-argument Boolean callback
 * that forwards each new toggle value unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x84x1(receiver: Any?) : FunctionReferenceImpl(1, receiver, SettingsViewModel::class.java, "setIptvMergeSourceChannels", "setIptvMergeSourceChannels(Z)V", 0), (Boolean) -> Any? {
    override fun invoke(value: Boolean) {
        (receiver as SettingsViewModel).setIptvMergeSourceChannels(value)
    }
}
