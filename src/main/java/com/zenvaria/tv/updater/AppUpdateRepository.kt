/*
 * Fetches and validates the newest release from a server address kept in the app's settings
 * DataStore. getLatestUpdate reads the address, performs one blocking HTTP GET on the IO
 * dispatcher, and hands the JSON object to parseRelease. parseRelease refuses drafts and
 * pre-releases and picks the first APK asset, and every error becomes a failed Result.
 * getInstalledVersionName separately reads the installed app's version name.
 */
package com.zenvaria.tv.updater

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey

import com.zenvaria.tv.R
import com.zenvaria.tv.util.settingsDataStore

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Settings key of the update server: the address that answers with the latest release. It is
 * not built in; until it is given, every check fails.
 */
val UPDATE_SERVER_URL_KEY = stringPreferencesKey("update_server_url")

/**
 * Reads the latest release from the update server, in the release format of a GitHub-style
 * releases API (tag_name, name, body, draft, prerelease, assets).
 */
@Singleton
class AppUpdateRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient,
) {
    /**
     * The latest published release with an APK asset, or a failure whose message can be shown.
     */
    suspend fun getLatestUpdate(): Result<AppUpdate> = withContext(Dispatchers.IO) {
        runCatching {
            // first() takes one snapshot of the settings; a missing key becomes "" and surrounding
            // spaces are trimmed.
            val url = context.settingsDataStore.data.first()[UPDATE_SERVER_URL_KEY].orEmpty().trim()
            if (url.isEmpty()) error(context.getString(R.string.update_check_failed))
            // The Accept header asks for the GitHub JSON media type.
            val request = Request.Builder()
                .url(url)
                .header("Accept", "application/vnd.github+json")
                .build()
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error(context.getString(R.string.update_error_github_api, response.code))
                }
                // The whole body is read into memory, and a missing or blank body is an error.
                val body = response.body?.string().orEmpty()
                if (body.isBlank()) error(context.getString(R.string.update_error_empty_release_response))
                // Malformed JSON makes JSONObject throw, which runCatching also turns into a
                // failure.
                parseRelease(JSONObject(body))
            }
        }
    }

    /** The version name of the installed app, or "" when the system does not report one. */
    fun getInstalledVersionName(): String = runCatching {
        // A missing versionName and a failing lookup both give "".
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull().orEmpty()

    private fun parseRelease(release: JSONObject): AppUpdate {
        // A draft or pre-release is never offered, even when the server answers with one.
        if (release.optBoolean("draft") || release.optBoolean("prerelease")) {
            error(context.getString(R.string.update_error_draft_prerelease))
        }
        val tag = release.text("tag_name").trim()
        if (tag.isEmpty()) error(context.getString(R.string.update_error_missing_release_tag))
        val assets = release.optJSONArray("assets")
        // The first asset wins whose name ends in .apk, in any case, and whose download URL is not
        // blank. For assets "notes.txt" and "App.APK", the second is used; with no assets at all
        // there is no APK.
        val apkUrl = (0 until (assets?.length() ?: 0))
            .mapNotNull { assets?.optJSONObject(it) }
            .firstOrNull { it.text("name").endsWith(".apk", ignoreCase = true) && it.text("browser_download_url").isNotBlank() }
            ?.text("browser_download_url")
            ?: error(context.getString(R.string.update_error_no_apk_asset))
        // The title is trimmed, while the notes are kept exactly as sent.
        return AppUpdate(
            tag = tag,
            title = release.text("name").trim(),
            notes = release.text("body"),
            assetUrl = apkUrl,
        )
    }

    /** A JSON null or a missing key reads as "", not as the text "null". */
    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)
}
