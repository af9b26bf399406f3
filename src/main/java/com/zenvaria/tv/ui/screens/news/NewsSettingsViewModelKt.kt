/*
 * Builds the active profile's news-source selection. It re-decodes that profile's stored entry
 * whenever the active profile id or any settings preference changes, and drops results equal to
 * the previous one, so unrelated preference edits do not re-emit.
 */
package com.zenvaria.tv.ui.screens.news

import android.content.Context
import com.zenvaria.tv.data.news.NewsSourcePreferences
import com.zenvaria.tv.data.news.NewsSourceSelection
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

fun newsSelectionFlow(
    context: Context,
    profileManager: ProfileManager,
): Flow<NewsSourceSelection> = combine(
    profileManager.activeProfileId,
    context.settingsDataStore.data,
) { profileId, prefs ->
    NewsSourcePreferences.decode(prefs[NewsSourcePreferences.key(profileId)])
}.distinctUntilChanged()
