/*
 * Tests detectDeviceType under Robolectric, controlling three inputs: the system features, the UI
 * mode, and the smallest-width qualifier set by each test's Config. The rule tried first is a
 * television UI mode. Next comes leanback without a touchscreen. Last, the smallest width decides
 * between tablet and phone.
 */
package com.zenvaria.tv.util

import android.app.Application
import android.app.UiModeManager
import android.content.res.Configuration
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** How the device type is told: television mode or leanback without touch, then the smallest width. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceTypeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Both features are set on every call, so a second call in the same test replaces the first.
     */
    private fun features(leanback: Boolean, touch: Boolean) = shadowOf(app.packageManager).run {
        setSystemFeature(PackageManager.FEATURE_LEANBACK, leanback)
        setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, touch)
    }

    @Test
    @Config(qualifiers = "sw320dp")
    fun televisionModeIsATvWhateverItsFeatures() {
        features(leanback = false, touch = true)
        // A television UI mode wins even with a touchscreen and no leanback.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertEquals(DeviceType.TV, detectDeviceType(app))
    }

    @Test
    @Config(qualifiers = "sw320dp")
    fun leanbackCountsAsATvOnlyWithoutATouchscreen() {
        features(leanback = true, touch = false)
        assertEquals(DeviceType.TV, detectDeviceType(app))
        // Leanback together with a touchscreen at 320dp falls through to the width rule and gives
        // a phone.
        features(leanback = true, touch = true)
        assertEquals(DeviceType.PHONE, detectDeviceType(app))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun aTouchDeviceFrom600dpIsATablet() {
        features(leanback = false, touch = true)
        assertEquals(DeviceType.TABLET, detectDeviceType(app))
        // Changing the qualifiers mid-test shows the threshold is inclusive at 600dp, since 599dp
        // gives a phone.
        RuntimeEnvironment.setQualifiers("sw599dp")
        assertEquals(DeviceType.PHONE, detectDeviceType(app))
        // Only the first entry in declaration order reports no touch.
        assertEquals(listOf(false, true, true), DeviceType.entries.map { it.isTouchDevice })
    }
}
