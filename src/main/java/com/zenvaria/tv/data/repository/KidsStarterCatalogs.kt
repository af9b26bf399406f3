package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.R
import com.zenvaria.tv.util.AppLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import com.zenvaria.tv.data.repository.StarterCatalog

/**
 * Adds four TMDB genre rows to a kid profile the first time it becomes the
 * active profile, then marks the profile so the rows are not added again.
 */
@Singleton
class KidsStarterCatalogs @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profileRepository: ProfileRepository,
    private val catalogRepository: CatalogRepository,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; IO suits the repository
     * calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Each call launches another collector, so calling it twice can add the rows twice.
     */
    fun start() {
        scope.launch {
            // The done-mark is saved right after the rows are added, so a later
            // emission of the same profile skips it.
            profileRepository.activeProfile.filterNotNull().distinctUntilChanged().collect { profile ->
                if (profile.kidsLevel == null || profile.kidsStarterRowsAdded) return@collect
                try {
                    catalogRepository.appendTmdbCatalogs(profile.id, starters())
                    // Saved only after the rows are added; if adding fails the mark stays unset
                    // and the next fresh emission of the profile tries again.
                    profileRepository.updateProfile(profile.copy(kidsStarterRowsAdded = true))
                } catch (error: Throwable) {
                    // Failures are logged and swallowed so the collector keeps running for later
                    // profiles.
                    AppLogger.w(TAG, "Kids starter rows failed: ${error.message}")
                }
            }
        }
    }

    /**
     * Titles are read from resources on each call, so they follow the current locale.
     */
    private fun starters(): List<StarterCatalog> = listOf(
        StarterCatalog(ROW_MOVIES, context.getString(R.string.kids_row_movies), "$TMDB/genre/10751-family/movie"),
        StarterCatalog(ROW_SHOWS, context.getString(R.string.kids_row_shows), "$TMDB/genre/10762-kids/tv"),
        StarterCatalog(ROW_ANIMATED, context.getString(R.string.kids_row_animated), "$TMDB/genre/16-animation/movie"),
        StarterCatalog(ROW_FAMILY_SHOWS, context.getString(R.string.kids_row_family_shows), "$TMDB/genre/10751-family/tv"),
    )

    companion object {
        private const val TAG = "KidsStarterCatalogs"
        private const val TMDB = "https://www.themoviedb.org"

        // Catalog ids of the starter rows.
        const val ROW_MOVIES = "kids_movies"
        // These ids are stored with the rows, so changing one leaves existing rows under the old
        // id.
        const val ROW_SHOWS = "kids_shows"
        const val ROW_ANIMATED = "kids_animated"
        const val ROW_FAMILY_SHOWS = "kids_family_shows"
    }
}
