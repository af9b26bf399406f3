@file:JvmName("UpdateStatusManagerKt")

package com.zenvaria.tv.updater

/**
 * Non-null when this status carries a downloaded APK path together with its update,
 * so an install can be started without re-downloading.
 */
fun UpdateStatus.installableApk(): Pair<String, AppUpdate>? = when (this) {
    is UpdateStatus.ReadyToInstall -> apkPath to update
    is UpdateStatus.Installing -> if (preparing == null && apkPath != null && update != null) {
        // Only a confirmation-wait Installing state (preparing is null) counts as installable;
        // while preparing, the APK is still being handed to the installer.
        apkPath to update
    } else null
    is UpdateStatus.Failure -> if (apkPath != null && update != null) {
        // A failure is retryable only when it kept both the APK path and an update, which
        // updateStatus fills from lastUpdate.
        apkPath to update
    } else null
    else -> null
}
