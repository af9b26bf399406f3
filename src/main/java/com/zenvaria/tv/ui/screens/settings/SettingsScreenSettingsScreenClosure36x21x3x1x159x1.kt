/*
 * Binds setUsageStatisticsEnabled on a given SettingsViewModel as a one-argument Boolean callback
 * that forwards each value unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x159x1(receiver: Any?) : FunctionReferenceImpl(1, receiver, SettingsViewModel::class.java, "setUsageStatisticsEnabled", "setUsageStatisticsEnabled(Z)V", 0), (Boolean) -> Any? {
    override fun invoke(value: Boolean) {
        (receiver as SettingsViewModel).setUsageStatisticsEnabled(value)
    }
}
