/*
 * Runs plain JVM tests with no Android runtime. They cover how VersionUtils.isRemoteNewer compares
 * tags and how UpdateStatusManager moves between statuses. Each test builds its own manager and
 * drives it through a sequence of calls. The only thing shared across those calls is the state the
 * manager carries from one status to the next.
 */
package com.zenvaria.tv.updater

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The version comparison and the status rules the check, download and install rest on. */
class UpdateStatusRulesTest {
    private val update = AppUpdate("v2.0.0", "Two", "", "http://x/app.apk")

    @Test
    fun onlyAStrictlyNewerVersionCounts() {
        // A dev suffix on the same numbers counts as newer, a leading v is ignored, and a missing
        // part is lower than a present one.
        assertTrue(VersionUtils.isRemoteNewer("v2.11.8-dev.3", "2.11.8"))
        assertTrue(VersionUtils.isRemoteNewer("2.11.1", "v2.11"))
        // Parts compare as numbers, not text, so 10 beats 9.
        assertTrue(VersionUtils.isRemoteNewer("2.10.0", "2.9.9"))
        // Neither V nor v changes the comparison, and 2.11 equals 2.11.0, so this is not newer.
        assertFalse(VersionUtils.isRemoteNewer("V2.11", "2.11.0"))
        assertFalse(VersionUtils.isRemoteNewer("2.9.9", "2.10.0"))
        // Tags without numbers: any difference is an update, a blank side never is.
        assertTrue(VersionUtils.isRemoteNewer("beta", "alpha"))
        assertFalse(VersionUtils.isRemoteNewer("v2.0.0", ""))
    }

    @Test
    fun aFailureKeepsTheReleaseAndTheApkOnlyFromAnInstall() {
        val manager = UpdateStatusManager()
        manager.updateStatus(UpdateStatus.Downloading(0.5f, update))
        // keepApk is honoured only from an install. From a download the failure keeps the release
        // but no APK path.
        manager.installFailed("x", keepApk = true)
        // Not installing: no APK to keep, but the release is still known.
        assertEquals(UpdateStatus.Failure("x", update, apkPath = null), manager.status.value)

        // This install status carries no release, yet the installable pair holds one, so the
        // manager keeps the release from the earlier status.
        manager.updateStatus(UpdateStatus.Installing(null, preparing = 0.3f, apkPath = "/a.apk"))
        manager.installFailed("y", keepApk = true)
        assertEquals("/a.apk" to update, manager.status.value.installableApk())
        manager.updateStatus(UpdateStatus.Installing(null, preparing = 0.3f, apkPath = "/a.apk"))
        // With keepApk false the path is dropped, so nothing is left to install.
        manager.installFailed("z", keepApk = false)
        assertNull(manager.status.value.installableApk())

        // After reset no release is remembered, so the new failure carries none.
        manager.reset()
        manager.updateStatus(UpdateStatus.Failure("after reset"))
        assertEquals(UpdateStatus.Failure("after reset"), manager.status.value)
    }

    @Test
    fun onlyAnInstallWaitingForConfirmationIsInstallableAndLateProgressIsIgnored() {
        val manager = UpdateStatusManager()
        manager.updateStatus(UpdateStatus.Installing(update, preparing = 0.5f, apkPath = "/a.apk"))
        // An install that is still preparing offers nothing to install until waitForConfirmation
        // runs.
        assertNull(manager.status.value.installableApk())
        manager.waitForConfirmation()
        assertEquals("/a.apk" to update, manager.status.value.installableApk())

        manager.updateStatus(UpdateStatus.Success)
        // Progress that arrives after Success does not reopen the install.
        manager.setInstallPreparing(0.9f)
        assertEquals(UpdateStatus.Success, manager.status.value)
    }

    @Test
    fun aPermissionReturnTriggersOneInstall() {
        val manager = UpdateStatusManager()
        // The flag is one-shot: it is false until armed, true once, and then false again.
        assertFalse(manager.takeInstallAfterPermission())
        manager.awaitInstallPermission()
        assertTrue(manager.takeInstallAfterPermission())
        assertFalse(manager.takeInstallAfterPermission())
    }
}
