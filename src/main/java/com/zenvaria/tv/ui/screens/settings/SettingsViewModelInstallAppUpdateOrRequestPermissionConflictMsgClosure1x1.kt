/*
 * Wraps a signature-conflict check on a downloaded APK as a suspend function of a coroutine scope,
 * which it ignores, passing the view model's context and the file to
 * ApkInstaller.checkSignatureConflict and returning its String result unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.updater.ApkInstaller
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewModelInstallAppUpdateOrRequestPermissionConflictMsgClosure1x1(
    private val viewModel: SettingsViewModel,
    private val apkFile: File,
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        return ApkInstaller.checkSignatureConflict(
            viewModel.context,
            apkFile,
        )
    }
}
