/*
 * Hilt provider that builds the one app-wide settings store from the settings DataStore,
 * ProfileManager's currentProfileId and a fresh background coroutine scope.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import android.content.Context
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.util.settingsDataStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object BilingualSubtitleModule {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the rest, and Dispatchers.IO
     * suits storage work; nothing here cancels this scope, so it lasts as long as the singleton.
     */
    @Provides
    @Singleton
    fun provideBilingualSubtitleSettingsStore(
        @ApplicationContext context: Context,
        profileManager: ProfileManager
    ): BilingualSubtitleSettingsStore =
        BilingualSubtitleSettingsStore(
            context.settingsDataStore,
            profileManager.currentProfileId,
            CoroutineScope(SupervisorJob() + Dispatchers.IO)
        )
}
