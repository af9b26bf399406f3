package com.zenvaria.tv.updater

sealed class UpdateStatus {
    data object Idle : UpdateStatus()
    data object Checking : UpdateStatus()
    data class UpdateAvailable(val update: AppUpdate) : UpdateStatus()
    /**
     * A null progress means the total size is unknown.
     */
    data class Downloading(val progress: Float?, val update: AppUpdate) : UpdateStatus()
    /**
     * [preparing] is the preparation progress; null once the installer is waiting for confirmation.
     */
    data class Installing(
        val update: AppUpdate?,
        val preparing: Float? = null,
        val apkPath: String? = null
    ) : UpdateStatus()
    /**
     * The APK is fully downloaded and install can start straight from apkPath.
     */
    data class ReadyToInstall(val apkPath: String, val update: AppUpdate) : UpdateStatus()
    data object Success : UpdateStatus()
    /**
     * [apkPath] is kept when the downloaded APK can be installed again without re-downloading.
     */
    data class Failure(
        val message: String,
        val update: AppUpdate? = null,
        val apkPath: String? = null
    ) : UpdateStatus()
}
