/*
 * Searches YouTube videos without an API key by posting the JSON body that the web or Kids web
 * client sends to the youtubei search endpoint. search builds the client context, adding Kids
 * settings only when the corpus has a preference. It runs the call on the IO dispatcher and hands
 * the parsed tree to collectVideos. collectVideos walks the whole tree, so it does not depend on
 * where renderers sit; toVideo turns each renderer into a YouTubeSearchVideo, using text and
 * parseDuration.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Video search on YouTube, or on YouTube Kids for a kids corpus, through the public search
 * endpoint of the web clients (no key).
 */
@Singleton
class YouTubeSearchApi @Inject constructor(
    private val okHttpClient: OkHttpClient
) {
    /** Videos found for [query]; channels, playlists and shelves are left out. */
    suspend fun search(query: String, corpus: YouTubeKidsCorpus): List<YouTubeSearchVideo> =
        withContext(Dispatchers.IO) {
            // The Kids client is chosen exactly when the corpus carries a preference, so NONE
            // always goes to the web endpoint.
            val kids = corpus.preference != null
            val client = JsonObject().apply {
                addProperty("clientName", if (kids) "WEB_KIDS" else "WEB")
                addProperty("clientVersion", if (kids) KIDS_CLIENT_VERSION else WEB_CLIENT_VERSION)
                addProperty("hl", "en")
                addProperty("gl", "US")
            }
            val context = JsonObject().apply {
                add("client", client)
                // Kids requests also get a user block with an empty kidsParent, and the corpus
                // goes under client.kidsAppInfo.
                corpus.preference?.let { preference ->
                    add("user", JsonObject().apply {
                        add("kidsParent", JsonObject())
                    })
                    client.add("kidsAppInfo", JsonObject().apply {
                        add("contentSettings", JsonObject().apply {
                            addProperty("corpusPreference", preference)
                            add("kidsNoSearchMode", com.google.gson.JsonPrimitive("YT_KIDS_NO_SEARCH_MODE_OFF"))
                        })
                    })
                }
            }
            // Web requests add a video-only filter; Kids requests send none, so other hit kinds
            // come back and collectVideos still keeps only video renderers.
            val body = JsonObject().apply {
                add("context", context)
                addProperty("query", query)
                // Filter "type: video" of the web client.
                if (!kids) addProperty("params", "EgIQAQ==")
            }
            val request = Request.Builder()
                .url(if (kids) KIDS_SEARCH_URL else SEARCH_URL)
                .header("User-Agent", USER_AGENT)
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            // A non-success status throws IOException out of search, and use closes the response
            // either way.
            val text = okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                response.body?.string().orEmpty()
            }
            val videos = mutableListOf<YouTubeSearchVideo>()
            collectVideos(JsonParser.parseString(text), videos)
            // A video can appear in several shelves; distinctBy keeps the first occurrence of each
            // id, so document order decides which one stays.
            videos.distinctBy { it.id }
        }

    /** Walks the response tree and reads every video renderer in document order. */
    private fun collectVideos(element: JsonElement, out: MutableList<YouTubeSearchVideo>) {
        when {
            element.isJsonArray -> element.asJsonArray.forEach { collectVideos(it, out) }
            element.isJsonObject -> {
                val obj = element.asJsonObject
                for ((name, value) in obj.entrySet()) {
                    // The walk does not descend into a matched renderer. Any other value,
                    // including a renderer that is not an object, is searched recursively, and
                    // primitives and nulls end the walk.
                    if ((name == "videoRenderer" || name == "compactVideoRenderer") && value.isJsonObject) {
                        toVideo(value.asJsonObject)?.let(out::add)
                    } else {
                        collectVideos(value, out)
                    }
                }
            }
        }
    }

    private fun toVideo(renderer: JsonObject): YouTubeSearchVideo? {
        // A renderer without a videoId or a readable title yields null and is dropped. channel
        // falls back from ownerText to longBylineText to shortBylineText, and views from the short
        // to the full count text.
        val id = renderer.get("videoId")?.asString ?: return null
        val title = text(renderer.get("title")) ?: return null
        val duration = text(renderer.get("lengthText"))
        return YouTubeSearchVideo(
            id = id,
            title = title,
            channel = text(renderer.get("ownerText")) ?: text(renderer.get("longBylineText"))
                ?: text(renderer.get("shortBylineText")),
            duration = duration,
            durationSeconds = duration?.let(::parseDuration),
            views = text(renderer.get("shortViewCountText")) ?: text(renderer.get("viewCountText")),
            thumbnail = renderer.getAsJsonObject("thumbnail")
                ?.getAsJsonArray("thumbnails")
                ?.lastOrNull()
                ?.asJsonObject
                ?.get("url")
                ?.asString
        )
    }

    /** Text of a YouTube text object: its simpleText, or its runs joined. */
    private fun text(element: JsonElement?): String? {
        // Non-objects give null. simpleText wins when present; otherwise the runs are
        // concatenated, with a missing text counted as empty, so ["Foo", " ", "Bar"] gives "Foo
        // Bar". An all-blank result gives null.
        val obj = element?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        obj.get("simpleText")?.asString?.let { return it }
        val runs = obj.getAsJsonArray("runs") ?: return null
        return runs.joinToString("") { it.asJsonObject.get("text")?.asString.orEmpty() }.ifBlank { null }
    }

    /** "1:02:03" -> 3723 seconds; null for any other form. */
    private fun parseDuration(text: String): Int? {
        // Every colon-separated part must be an integer, or the parse returns null from inside
        // map. The fold multiplies by 60 at each step: "4:05" gives 245, "1:02:03" gives 3723, and
        // "LIVE" or "1:2:3:4" gives null.
        val parts = text.trim().split(':').map { it.toIntOrNull() ?: return null }
        if (parts.isEmpty() || parts.size > 3) return null
        return parts.fold(0) { total, part -> total * 60 + part }
    }

    /**
     * The endpoints and client identifiers shared by every request; the version follows the same
     * kids switch as the URL.
     */
    private companion object {
        const val SEARCH_URL = "https://www.youtube.com/youtubei/v1/search"
        const val KIDS_SEARCH_URL = "https://www.youtubekids.com/youtubei/v1/search"
        const val WEB_CLIENT_VERSION = "2.20240726.00.00"
        const val KIDS_CLIENT_VERSION = "2.20240725.01.00"
        const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
    }
}
