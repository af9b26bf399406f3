/*
 * Classifies the device as TV, tablet or phone, once the platform's UI mode, features and screen
 * width are known.
 */
package com.zenvaria.tv.util

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

/** The kind of device the UI lays itself out for: D-pad TV, or a touch phone or tablet. */
enum class DeviceType {
    TV,
    TABLET,
    PHONE;

    /** Phones and tablets are driven by touch; a TV by D-pad. */
    val isTouchDevice: Boolean
        get() = this != TV

    /** Same as [isTouchDevice], for callers that ask by method. */
    @JvmName("touchDevice")
    fun isTouchDevice(): Boolean = isTouchDevice
}

/**
 * A television UI mode or a leanback-only feature set means [DeviceType.TV]; otherwise a smallest
 * width of 600dp or more means [DeviceType.TABLET], anything smaller [DeviceType.PHONE].
 */
fun detectDeviceType(context: Context): DeviceType {
    // as? gives null when the service is not a UiModeManager, which leaves only the feature check.
    val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    val packageManager = context.packageManager
    // && binds tighter than ||. The device is a TV when the UI mode is television, or when
    // leanback is present without a touchscreen. A leanback device with a touchscreen outside TV
    // mode counts as a tablet or phone.
    val isTelevision = uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
        packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) &&
        !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    if (isTelevision) return DeviceType.TV
    return if (context.resources.configuration.smallestScreenWidthDp >= 600) DeviceType.TABLET else DeviceType.PHONE
}
