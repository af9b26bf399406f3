/*
 * Publishes the active profile's continue watching titles to the TV launcher's Watch Next row
 * through the TvContract provider. refreshForCurrentProfile loads the local list, pairs each title
 * with launcher artwork, replaces every Watch Next row the app owns with one row per title, then
 * prunes artwork no row uses. toContentValues builds each row, including an intent URI whose
 * extras LauncherContinueWatchingRequest.fromIntent reads back when the launcher opens the title.
 * The whole row set is rebuilt on each call, so a title dropped from the list disappears from the
 * launcher on the next refresh.
 */
package com.zenvaria.tv.data.repository

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.detectDeviceType
import com.zenvaria.tv.util.resolveAppLanguage
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Mirrors the active profile's continue watching list into the TV launcher's Watch Next row: one
 * program a title, with artwork from [LauncherArtworkRepository] and an intent that opens it as a
 * [LauncherContinueWatchingRequest]. Only a TV has that row; elsewhere nothing is published.
 */
@Singleton
class LauncherContinueWatchingRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val traktRepository: TraktRepository,
    private val artworkRepository: LauncherArtworkRepository
) {
    /** Replaces the app's Watch Next programs with the active profile's newest titles. */
    suspend fun refreshForCurrentProfile() = withContext(Dispatchers.IO) {
        // Returns before touching the provider on any other device type, so the Watch Next table
        // is neither cleared nor filled there.
        if (detectDeviceType(context) != DeviceType.TV) return@withContext
        val profileId = traktRepository.profileManager.getProfileIdSync()
        // The language is resolved for this profile from the settings store and used for the
        // artwork lookup.
        val language = resolveAppLanguage(context.settingsDataStore.data.first(), profileId)
        // Keeps the first MAX_PROGRAMS (20) items in the order loadLocalContinueWatching gives
        // them. Artwork is fetched for all of them before the old rows are deleted, so the
        // launcher keeps its previous row while artwork loads.
        val programs = traktRepository.loadLocalContinueWatching()
            .take(MAX_PROGRAMS)
            .map { LauncherContinueWatchingProgram(it, artworkRepository.artworkFor(it, profileId, language, null)) }
        val resolver = context.contentResolver
        // The provider only hands an app its own programs, so this removes this app's row alone.
        resolver.delete(TvContract.WatchNextPrograms.CONTENT_URI, null, null)
        programs.forEach { resolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, it.toContentValues()) }
        // Only artwork URIs of the inserted programs are kept; a title without artwork adds
        // nothing to the keep set.
        artworkRepository.prune(programs.mapNotNull { it.artwork.uri }.toSet())
    }

    private fun LauncherContinueWatchingProgram.toContentValues() = ContentValues().apply {
        val isShow = item.mediaType == MediaType.TV
        put(TvContract.WatchNextPrograms.COLUMN_TYPE,
            if (isShow) TvContract.WatchNextPrograms.TYPE_TV_EPISODE else TvContract.WatchNextPrograms.TYPE_MOVIE)
        put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE,
            if (item.isUpNext) TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT else TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
        put(TvContract.WatchNextPrograms.COLUMN_TITLE, item.title)
        // Ties a row back to its title, e.g. a movie with id 550 becomes MOVIE:550.
        put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, "${item.mediaType.name}:${item.id}")
        // Season, episode and episode title columns are filled only for shows, and only when
        // known.
        if (isShow) {
            item.displaySeason?.let { put(TvContract.WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER, it.toString()) }
            item.displayEpisode?.let { put(TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, it.toString()) }
            item.episodeTitle?.let { put(TvContract.WatchNextPrograms.COLUMN_EPISODE_TITLE, it) }
        }
        artwork.uri?.let {
            put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, it.toString())
            put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, artwork.aspectRatio)
        }
        // Seconds become milliseconds, e.g. a resume point of 90 seconds is stored as 90000.
        put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, (item.resumePositionSeconds * 1000L).toInt())
        put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, (item.durationSeconds * 1000L).toInt())
        put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, item.updatedAtMs)
        // The intent carries the title in extras under LauncherContinueWatchingRequest's keys; the
        // new-task flag lets it start MainActivity from outside the app.
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(LauncherContinueWatchingRequest.EXTRA_MEDIA_TYPE, item.mediaType.name)
            .putExtra(LauncherContinueWatchingRequest.EXTRA_MEDIA_ID, item.id)
        // Season and episode are added only when present; fromIntent then reads an absent extra as
        // null. These use season and episode, not the display numbers written to the columns
        // above.
        item.season?.let { intent.putExtra(LauncherContinueWatchingRequest.EXTRA_SEASON, it) }
        item.episode?.let { intent.putExtra(LauncherContinueWatchingRequest.EXTRA_EPISODE, it) }
        // Stored as an intent: scheme URI so the launcher can rebuild the full intent, extras
        // included.
        put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME))
    }

    private companion object {
        const val MAX_PROGRAMS = 20
    }
}
