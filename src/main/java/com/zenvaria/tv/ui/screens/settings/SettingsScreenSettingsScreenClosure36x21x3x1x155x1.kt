/*
 * Binds setTrackingReadMode on a given SettingsViewModel as a two-argument callback that sets the
 * read mode for one tracking feature.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.data.repository.sync.TrackingReadMode
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 matches the descriptor's two parameters, TrackingFeature first and TrackingReadMode
 * second, and invoke keeps that order.
 */
internal class SettingsScreenSettingsScreenClosure36x21x3x1x155x1(receiver: Any?) : FunctionReferenceImpl(2, receiver, SettingsViewModel::class.java, "setTrackingReadMode", "setTrackingReadMode(Lcom/zenvaria/tv/data/repository/sync/TrackingFeature;Lcom/zenvaria/tv/data/repository/sync/TrackingReadMode;)V", 0), (TrackingFeature, TrackingReadMode) -> Any? {
    override fun invoke(feature: TrackingFeature, mode: TrackingReadMode) {
        (receiver as SettingsViewModel).setTrackingReadMode(feature, mode)
    }
}
