/*
 * Wraps resolveAppLanguage as a suspend function object, swapping argument order: preferences go
 * first, language second.
 */
package com.zenvaria.tv.music

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.util.resolveAppLanguage

internal class MusicRepositoryLanguageClosure : suspend (String, Preferences) -> String {

    override suspend fun invoke(language: String, prefs: Preferences): String =
        resolveAppLanguage(prefs, language)
}
