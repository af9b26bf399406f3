package com.zenvaria.tv.ui.components

import androidx.datastore.preferences.core.MutablePreferences

// Stores the chosen hero style under the given profile's key.
internal class MobileHomeHeroStyleMobileHomeHeroStyleSettingClosure4x1x1x1x1x1x1(
    private val profileId: String,
    private val style: MobileHomeHeroStyle,
) : suspend (MutablePreferences) -> Unit {
    /**
     * The style is written by enum name, which is the exact form parseMobileHeroStyle matches
     * back; renaming an entry orphans values already stored under the old name.
     */
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[mobileHeroStyleKey(profileId)] = style.name
    }
}
