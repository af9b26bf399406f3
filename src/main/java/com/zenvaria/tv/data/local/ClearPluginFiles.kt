package com.zenvaria.tv.data.local

import java.io.File

/**
 * Delete all persisted plugin code files.
 */
internal fun PluginDataStore.clearPluginFiles() {
    // A null listing yields no deletions; matches are deleted recursively, so a directory with the
    // prefix also goes.
    context.filesDir.listFiles(PluginCodeFileFilter())?.forEach { it.deleteRecursively() }
}

internal fun isPluginCodeFile(file: File) = file.name.startsWith("plugin_code")
