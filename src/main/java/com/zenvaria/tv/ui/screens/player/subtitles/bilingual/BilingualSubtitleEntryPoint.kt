/*
 * Hilt entry point that lets code without constructor injection fetch the singleton settings
 * store.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface BilingualSubtitleEntryPoint {
    fun bilingualSubtitleSettingsStore(): BilingualSubtitleSettingsStore
}
