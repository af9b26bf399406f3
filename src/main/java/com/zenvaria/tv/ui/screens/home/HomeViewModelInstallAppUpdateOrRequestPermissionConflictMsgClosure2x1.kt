/*
 * Runs ApkInstaller.checkSignatureConflict on the given APK file with the view model's context and
 * returns its nullable string result unchanged.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.updater.ApkInstaller
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class HomeViewModelInstallAppUpdateOrRequestPermissionConflictMsgClosure2x1(private val viewModel: HomeViewModel, private val apkFile: File) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        return ApkInstaller.checkSignatureConflict(viewModel.context, apkFile)
    }
}
