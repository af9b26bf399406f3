/*
 * Supplies the single status manager that tests read through app.updateStatusManager. It answers
 * Hilt's component lookup with an object that can only inject ApkInstallReceiver.
 */
package com.zenvaria.tv.updater

import android.app.Application
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Test application standing where the Hilt application stands: its component injects
 * [ApkInstallReceiver] the way the generated singleton component does, through the receiver's
 * generated injector and members injector, with one [UpdateStatusManager] for the whole test.
 */
class UpdaterTestApp : Application(), GeneratedComponentManager<Any> {
    val updateStatusManager = UpdateStatusManager()

    private val component = object : ApkInstallReceiver_GeneratedInjector {
        // The provider lambda returns the same instance every time, so the receiver and the tests
        // see one status.
        override fun injectApkInstallReceiver(apkInstallReceiver: ApkInstallReceiver) =
            ApkInstallReceiver_MembersInjector.create { updateStatusManager }.injectMembers(apkInstallReceiver)
    }

    override fun generatedComponent(): Any = component
}
