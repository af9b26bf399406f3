package com.zenvaria.tv.updater

/**
 * A published release of the app: its version [tag], display [title] (may be blank), release
 * [notes] and the address of its APK.
 */
data class AppUpdate(
    val tag: String,
    val title: String,
    val notes: String,
    val assetUrl: String,
)
