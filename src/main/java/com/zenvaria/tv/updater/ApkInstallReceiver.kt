/*
 * Handles the broadcast that PackageInstaller sends for a session committed by
 * ApkInstaller.install, reading its status extra. A request for user action starts the
 * confirmation screen carried in the extra and marks the update as awaiting confirmation. Success
 * and each failure code are passed on to UpdateStatusManager, with a message and a choice of
 * whether the APK is kept.
 */
package com.zenvaria.tv.updater

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build

import com.zenvaria.tv.R

import javax.inject.Inject

/**
 * Receives the status of a committed install session: opens the system's confirmation when it
 * asks for one and turns the final outcome into an update status.
 */
class ApkInstallReceiver : Hilt_ApkInstallReceiver() {
    @Inject
    lateinit var updateStatusManager: UpdateStatusManager

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects updateStatusManager here, so nothing may read it before this
        // call.
        super.onReceive(context, intent)
        // A broadcast without a status reads as STATUS_FAILURE, which gives the generic message
        // and keeps the APK.
        when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val confirm = confirmIntent(intent)
                // A missing confirmation intent short-circuits to false without trying to start
                // anything.
                val started = confirm != null && try {
                    // NEW_TASK is needed because a receiver's context is not an activity.
                    context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    true
                } catch (e: ActivityNotFoundException) {
                    false
                }
                if (started) {
                    updateStatusManager.waitForConfirmation()
                } else {
                    // When the screen cannot be opened, the failure asks for manual confirmation
                    // and the APK is kept.
                    updateStatusManager.installFailed(
                        context.getString(R.string.update_install_manual_confirm),
                        keepApk = true
                    )
                }
            }
            PackageInstaller.STATUS_SUCCESS -> updateStatusManager.updateStatus(UpdateStatus.Success)
            else -> updateStatusManager.installFailed(
                context.getString(failureMessage(status)),
                // An APK the system rejects as such is dropped; after a cancel, a block or a full
                // disk the same file can be installed again.
                keepApk = status != PackageInstaller.STATUS_FAILURE_INVALID &&
                    status != PackageInstaller.STATUS_FAILURE_CONFLICT &&
                    status != PackageInstaller.STATUS_FAILURE_INCOMPATIBLE
            )
        }
    }

    /**
     * Any code not listed, such as plain STATUS_FAILURE, gets the generic install-failed message.
     */
    private fun failureMessage(status: Int): Int = when (status) {
        PackageInstaller.STATUS_FAILURE_ABORTED -> R.string.update_install_cancelled
        PackageInstaller.STATUS_FAILURE_BLOCKED -> R.string.update_install_blocked
        PackageInstaller.STATUS_FAILURE_CONFLICT -> R.string.update_install_conflict
        PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> R.string.update_install_incompatible
        PackageInstaller.STATUS_FAILURE_INVALID -> R.string.update_install_invalid
        PackageInstaller.STATUS_FAILURE_STORAGE -> R.string.update_install_storage
        else -> R.string.update_install_failed
    }

    /**
     * From API 33 the typed getParcelableExtra is used; older releases only have the untyped,
     * deprecated one.
     */
    @Suppress("DEPRECATION")
    private fun confirmIntent(intent: Intent): Intent? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
        } else {
            intent.getParcelableExtra(Intent.EXTRA_INTENT)
        }
}
