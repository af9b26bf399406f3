/*
 * Starts MainActivity with a preset content language and polls the media repository until it
 * reports that language, then changes the stored value and polls again. closeApp tears the
 * activity down and flushes DataStore writes, because the stores outlive each test.
 */
package com.zenvaria.tv

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The app language from the settings reaches the TMDB texts once MainActivity starts, and follows a change. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class ContentLanguageTest {
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        // A test that failed before building the activity leaves nothing to close.
        val activity = controller?.get() ?: return
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
    }

    @Test
    fun appLanguageIsTheContentLanguageOfMediaRepository() {
        val app = RuntimeEnvironment.getApplication()
        val key = stringPreferencesKey("content_language")
        runBlocking {
            // Clears profiles left by earlier tests, since the stores outlive each test.
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear(); it[key] = "de-DE" }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        val screen = AppScreen(activity)
        val media = activity.mediaRepository.get()
        screen.waitUntil("German TMDB texts") { media.getContentLanguage() == "de-DE" }

        // The activity is not recreated, so the repository has to follow the stored setting as it
        // changes.
        runBlocking { app.settingsDataStore.edit { it[key] = "fr-FR" } }
        screen.waitUntil("French TMDB texts") { media.getContentLanguage() == "fr-FR" }
    }
}
