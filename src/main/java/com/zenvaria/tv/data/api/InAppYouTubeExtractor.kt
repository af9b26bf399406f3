/*
 * Resolves YouTube trailers to direct stream URLs. It reads the watch page for an API key and
 * visitor data, then asks the player endpoint as every client in CLIENTS at once. Direct formats
 * and HLS manifests are gathered from the answers whose playability status is OK. The result
 * prefers separate video and audio when that video is at least as tall as the best manifest
 * variant, then the manifest variant, then a muxed format, and keeps a single stream alongside as
 * a fallback. DeviceVideoDecoders limits video choices to codecs this device can decode, and
 * urlCache keeps results by video id.
 */
package com.zenvaria.tv.data.api

import android.media.MediaCodecList
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A resolved trailer: [videoUrl] plays alone when [audioUrl] is null, otherwise the two are the
 * separate video and audio streams. [fallbackVideoUrl] is a single stream to retry with.
 */
data class TrailerPlaybackSource(
    val videoUrl: String,
    val audioUrl: String? = null,
    val fallbackVideoUrl: String? = null
)

/** A YouTube player client the player endpoint is asked as; [priority] orders equal results. */
data class YouTubeClient(
    val key: String,
    val clientName: String,
    val clientId: Int,
    val clientVersion: String,
    val userAgent: String,
    val priority: Int,
    val extraContext: Map<String, Any> = emptyMap()
)

/** Values read from the watch page that the player requests reuse. */
data class WatchConfig(
    val apiKey: String? = null,
    val visitorData: String? = null
)

/** One direct stream of a player response, ranked by [score]. */
data class StreamCandidate(
    val url: String,
    val itag: Int,
    val mimeType: String,
    val ext: String,
    val height: Int,
    val bitrate: Int,
    val score: Int,
    val hasN: Boolean,
    val priority: Int
)

/** The best variant of one client's HLS manifest. */
data class ManifestCandidate(
    val clientKey: String,
    val priority: Int,
    val manifestUrl: String,
    val variantUrl: String,
    val height: Int,
    val bandwidth: Long
)

/** A variant stream entry of an HLS master playlist. */
data class HlsVariant(
    val url: String,
    val height: Int,
    val bandwidth: Long
)

/** Video decoders of this device, by codec family. */
object DeviceVideoDecoders {
    /**
     * Computed once on first use. If querying the codec list throws, the set stays empty, and
     * canDecode then refuses every video format.
     */
    private val decoderTypes: Set<String> by lazy {
        runCatching {
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                .filter { !it.isEncoder }
                .flatMap { it.supportedTypes.asList() }
                .map { it.lowercase() }
                .toSet()
        }.getOrDefault(emptySet())
    }

    /** True when a decoder exists for the codec named in a YouTube mime type. */
    fun canDecode(mimeType: String): Boolean {
        // Takes the text after "codecs=" and strips quotes and spaces. Example: video/mp4;
        // codecs="avc1.640028" gives avc1.640028, which maps to video/avc. A mime type without
        // codecs gives "", which is refused.
        val codecs = mimeType.substringAfter("codecs=", "").trim('"', ' ').lowercase()
        val type = when {
            codecs.startsWith("avc1") -> "video/avc"
            codecs.startsWith("vp9") || codecs.startsWith("vp09") -> "video/x-vnd.on2.vp9"
            codecs.startsWith("av01") -> "video/av01"
            codecs.startsWith("hev1") || codecs.startsWith("hvc1") -> "video/hevc"
            else -> return false
        }
        // Decoder types were lowercased when collected, so the comparison ignores case.
        return type in decoderTypes
    }
}

/**
 * Resolves YouTube trailers to direct stream URLs inside the app: asks the player endpoint as
 * several clients at once and keeps the best stream a decoder of this device can play.
 * Results are cached per video for five minutes.
 */
@Singleton
class InAppYouTubeExtractor @Inject constructor(
    private val okHttpClient: OkHttpClient
) {
    private val gson = Gson()

    /** Video id to resolved source and the time it was resolved. */
    internal val urlCache = ConcurrentHashMap<String, Pair<TrailerPlaybackSource, Long>>()

    /** Resolves [youtubeUrl] (a watch, short or embed URL, or a bare id) to a playable source. */
    suspend fun extractPlaybackSource(youtubeUrl: String): TrailerPlaybackSource? =
        withContext(Dispatchers.IO, InAppYouTubeExtractorExtractPlaybackSourceClosure2(youtubeUrl, this))

    /** Separate video and audio streams for [youtubeKey], or null when there are none. */
    suspend fun getMuxedStreamUrls(youtubeKey: String): TrailerPlaybackSource? =
        extractPlaybackSource(watchUrl(youtubeKey))?.takeIf { !it.audioUrl.isNullOrBlank() }

    /** A single URL that plays [youtubeKey] with sound, or null. */
    suspend fun getPlayableStreamUrl(youtubeKey: String): String? =
        extractPlaybackSource(watchUrl(youtubeKey))?.let(::singleStreamUrl)

    /** The single playable URL cached for [youtubeKey] when it is at most [maxAgeMs] old. */
    fun getCachedPlayableStreamUrl(youtubeKey: String, maxAgeMs: Long): String? {
        // No network: only a cached entry under the same video id can answer.
        val videoId = extractVideoId(youtubeKey) ?: return null
        val (source, resolvedAt) = urlCache[videoId] ?: return null
        // Example: resolved at 1 000 ms, now 4 000 ms, maxAgeMs 2 000: the age is 3 000, so null.
        // An age equal to the limit still counts as fresh.
        if (System.currentTimeMillis() - resolvedAt > maxAgeMs) return null
        return singleStreamUrl(source)
    }

    /**
     * Without separate audio the video URL plays alone; with separate audio the single-stream
     * fallback is used instead, and that may be null.
     */
    private fun singleStreamUrl(source: TrailerPlaybackSource): String? =
        if (source.audioUrl.isNullOrBlank()) source.videoUrl else source.fallbackVideoUrl

    /**
     * Anything starting with "http" is passed on unchanged; anything else is treated as a bare id.
     */
    private fun watchUrl(youtubeKey: String): String =
        if (youtubeKey.startsWith("http")) youtubeKey else "https://www.youtube.com/watch?v=$youtubeKey"

    /** The 11-character video id of a YouTube URL or bare id, or null. */
    fun extractVideoId(url: String): String? {
        val text = url.trim()
        // A bare 11-character id is returned as it is, without parsing.
        if (VIDEO_ID.matches(text)) return text
        val uri = runCatching { Uri.parse(text) }.getOrNull() ?: return null
        val host = uri.host?.lowercase().orEmpty()
        val candidate = when {
            // For youtu.be links the id is the first path segment, as in youtu.be/ID.
            host.endsWith("youtu.be") -> uri.pathSegments.firstOrNull()
            // Other YouTube hosts use the v query parameter, or else the segment after embed,
            // shorts, v or live, as in /shorts/ID.
            host.contains("youtube") -> uri.getQueryParameter("v")
                ?: uri.pathSegments.let { segments ->
                    val index = segments.indexOfFirst { it == "embed" || it == "shorts" || it == "v" || it == "live" }
                    if (index >= 0) segments.getOrNull(index + 1) else null
                }
            else -> null
        }
        // The found candidate must also match the 11-character pattern, or null is returned.
        return candidate?.takeIf { VIDEO_ID.matches(it) }
    }

    internal suspend fun extractPlaybackSourceInternal(videoId: String): TrailerPlaybackSource? {
        // If the watch page fails, an empty config is used, so the player endpoint is still asked
        // without a key or visitor data. Cancellation is rethrown so runCatching does not swallow
        // it.
        val watchConfig = runCatching { fetchWatchConfig(videoId) }
            .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }
            .getOrDefault(WatchConfig())
        // Starts as null and is handed to every client job; a true value after the round marks the
        // page key as rejected.
        val keyRejected = AtomicReference<Boolean?>(null)
        var responses = requestClients(watchConfig.apiKey.orEmpty(), videoId, watchConfig, keyRejected)
        // A rejected page key is dropped and the player endpoint asked again without one.
        if (responses.isEmpty() && keyRejected.get() == true && !watchConfig.apiKey.isNullOrBlank()) {
            // The retry gets a fresh reference, so the first round's flag does not carry over.
            responses = requestClients("", videoId, watchConfig, AtomicReference(null))
        }

        val muxed = mutableListOf<StreamCandidate>()
        val videos = mutableListOf<StreamCandidate>()
        val audios = mutableListOf<StreamCandidate>()
        val manifestUrls = mutableListOf<Triple<String, Int, String>>()
        // Answers whose playability status is not OK, or that have no streamingData, add nothing.
        for ((client, json) in responses) {
            val status = (json["playabilityStatus"] as? Map<*, *>)?.get("status") as? String
            if (status != "OK") continue
            val streaming = json["streamingData"] as? Map<*, *> ?: continue
            (streaming["hlsManifestUrl"] as? String)?.let { manifestUrls += Triple(client.key, client.priority, it) }
            (streaming["formats"] as? List<*>).orEmpty().mapNotNullTo(muxed) { toCandidate(it, client) }
            (streaming["adaptiveFormats"] as? List<*>).orEmpty().forEach { format ->
                val candidate = toCandidate(format, client) ?: return@forEach
                // Adaptive formats are split by mime type; everything that is not audio counts as
                // video.
                if (candidate.mimeType.startsWith("audio/")) audios += candidate else videos += candidate
            }
        }

        // The manifests are parsed concurrently, and the best variant across clients ends up here.
        val bestManifest = AtomicReference<ManifestCandidate?>(null)
        if (manifestUrls.isNotEmpty()) {
            // coroutineScope returns only after every manifest job finished, so bestManifest is
            // complete before it is read.
            coroutineScope(InAppYouTubeExtractorExtractPlaybackSourceInternalClosure3(manifestUrls, this, bestManifest))
        }
        val playable = InAppYouTubeExtractorExtractPlaybackSourceInternalHdVideosClosure(DeviceVideoDecoders)
        // Only video is filtered by decoder support; audio and muxed formats are ranked as they
        // are.
        val bestVideo = sortCandidates(videos.filter { playable(it.mimeType) }).firstOrNull()
        val bestAudio = sortCandidates(audios).firstOrNull()
        val bestMuxed = sortCandidates(muxed).firstOrNull()
        val manifest = bestManifest.get()

        return when {
            // Example: a 1080-high video with audio against a 720-high manifest variant gives
            // separate streams, with the muxed format or the variant as fallback. Against a 1080
            // variant and 720 video, the manifest wins instead.
            bestVideo != null && bestAudio != null && (manifest == null || bestVideo.height >= manifest.height) ->
                TrailerPlaybackSource(bestVideo.url, bestAudio.url, bestMuxed?.url ?: manifest?.variantUrl)
            // The variant plays alone; the muxed format, if any, is its fallback.
            manifest != null -> TrailerPlaybackSource(manifest.variantUrl, null, bestMuxed?.url)
            bestMuxed != null -> TrailerPlaybackSource(bestMuxed.url, null, null)
            else -> null
        }
    }

    private suspend fun requestClients(
        apiKey: String,
        videoId: String,
        watchConfig: WatchConfig,
        keyRejected: AtomicReference<Boolean?>
    ): List<Pair<YouTubeClient, Map<String, Any?>>> = coroutineScope {
        // One job per client runs on IO, and awaitAll waits for all of them. Null answers are
        // dropped, and the rest keep the order of CLIENTS.
        CLIENTS.map { client ->
            async(
                Dispatchers.IO,
                block = InAppYouTubeExtractorExtractPlaybackSourceInternalClientJobsClosure2x1x1(
                    this@InAppYouTubeExtractor, apiKey, videoId, client, watchConfig, keyRejected
                )
            )
        }.awaitAll().filterNotNull()
    }

    private fun toCandidate(format: Any?, client: YouTubeClient): StreamCandidate? {
        val map = format as? Map<*, *> ?: return null
        // Ciphered formats carry no direct url and are skipped.
        val url = map["url"] as? String ?: return null
        val mimeType = map["mimeType"] as? String ?: return null
        // A missing height or bitrate becomes 0, so such streams rank last on score.
        val height = (map["height"] as? Number)?.toInt() ?: 0
        val bitrate = (map["bitrate"] as? Number)?.toInt() ?: 0
        val isAudio = mimeType.startsWith("audio/")
        // Audio is scored by bitrate and video by height. ext is the subtype, so "video/mp4;
        // codecs=..." gives "mp4". hasN records whether the URL has an n query parameter.
        return StreamCandidate(
            url = url,
            itag = (map["itag"] as? Number)?.toInt() ?: 0,
            mimeType = mimeType,
            ext = mimeType.substringAfter('/').substringBefore(';').trim(),
            height = height,
            bitrate = bitrate,
            score = if (isAudio) bitrate else height,
            hasN = Uri.parse(url).getQueryParameter("n") != null,
            priority = client.priority
        )
    }

    /** Best first: score, then streams without an n parameter, container, client priority. */
    internal fun sortCandidates(candidates: List<StreamCandidate>): List<StreamCandidate> =
        candidates.sortedWith(
            InAppYouTubeExtractorSortCandidatesInlinedThenByClosure3(
                InAppYouTubeExtractorSortCandidatesInlinedThenByClosure2(
                    InAppYouTubeExtractorSortCandidatesInlinedThenByClosure(
                        InAppYouTubeExtractorSortCandidatesInlinedCompareByDescendingClosure()
                    ),
                    this
                )
            )
        )

    /** Lower is preferred: mp4, then webm, then anything else. */
    internal fun containerPreference(ext: String): Int = when (ext.lowercase()) {
        "mp4" -> 0
        "webm" -> 1
        else -> 2
    }

    /** Reads the page key and visitor data of the watch page. */
    private fun fetchWatchConfig(videoId: String): WatchConfig {
        // The page is fetched as a desktop browser with English as the language.
        val request = Request.Builder()
            .url("https://www.youtube.com/watch?v=$videoId&hl=en")
            .header("User-Agent", WEB_USER_AGENT)
            .header("Accept-Language", "en-US,en;q=0.9")
            .build()
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val html = response.body?.string().orEmpty()
            // Each value is the first match's captured text, or null when the page lacks it.
            return WatchConfig(
                apiKey = API_KEY_PATTERN.find(html)?.groupValues?.get(1),
                visitorData = VISITOR_DATA_PATTERN.find(html)?.groupValues?.get(1)
            )
        }
    }

    /** Asks the player endpoint as [client]; a non-2xx answer throws with its status in the message. */
    internal fun fetchPlayerResponse(
        apiKey: String,
        videoId: String,
        client: YouTubeClient,
        visitorData: String?,
        signatureTimestamp: Int?
    ): Map<String, Any?> {
        val clientContext = JsonObject().apply {
            addProperty("clientName", client.clientName)
            addProperty("clientVersion", client.clientVersion)
            addProperty("hl", "en")
            addProperty("gl", "US")
            visitorData?.let { addProperty("visitorData", it) }
            // Number values stay JSON numbers; every other value is sent as its text.
            client.extraContext.forEach { (name, value) ->
                when (value) {
                    is Number -> addProperty(name, value)
                    else -> addProperty(name, value.toString())
                }
            }
        }
        val body = JsonObject().apply {
            add("context", JsonObject().apply { add("client", clientContext) })
            addProperty("videoId", videoId)
            addProperty("contentCheckOk", true)
            addProperty("racyCheckOk", true)
            // playbackContext is added only when a signature timestamp is given.
            signatureTimestamp?.let { sts ->
                add("playbackContext", JsonObject().apply {
                    add("contentPlaybackContext", JsonObject().apply { addProperty("signatureTimestamp", sts) })
                })
            }
        }
        // A blank key sends no key parameter at all; a non-blank key is URL-encoded.
        val url = if (apiKey.isBlank()) PLAYER_URL else "$PLAYER_URL?key=${Uri.encode(apiKey)}"
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", client.userAgent)
            .header("X-YouTube-Client-Name", client.clientId.toString())
            .header("X-YouTube-Client-Version", client.clientVersion)
            .apply { visitorData?.let { header("X-Goog-Visitor-Id", it) } }
            .post(body.toString().toRequestBody(JSON))
            .build()
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val text = response.body?.string().orEmpty()
            // An empty body makes Gson return null, which becomes an empty map, so that client
            // adds nothing.
            return gson.fromJson<Map<String, Any?>>(text, MAP_TYPE) ?: emptyMap()
        }
    }

    /** The highest variant of an HLS master playlist, or null when it lists none. */
    internal fun parseHlsManifest(manifestUrl: String): HlsVariant? {
        // Sent with the same desktop user agent as the watch page request.
        val request = Request.Builder().url(manifestUrl).header("User-Agent", WEB_USER_AGENT).build()
        val text = okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body?.string().orEmpty()
        }
        val lines = text.lines()
        var best: HlsVariant? = null
        // Each #EXT-X-STREAM-INF line takes the next non-blank, non-comment line as its URI; a tag
        // with no such line is skipped.
        lines.forEachIndexed { index, line ->
            if (!line.startsWith("#EXT-X-STREAM-INF:")) return@forEachIndexed
            val uriLine = lines.drop(index + 1).firstOrNull { it.isNotBlank() && !it.startsWith("#") }
                ?: return@forEachIndexed
            // A missing RESOLUTION or BANDWIDTH counts as 0.
            val height = RESOLUTION.find(line)?.groupValues?.get(1)?.toIntOrNull() ?: 0
            val bandwidth = BANDWIDTH.find(line)?.groupValues?.get(1)?.toLongOrNull() ?: 0L
            val variantUrl = if (uriLine.startsWith("http")) {
                uriLine.trim()
            } else {
                java.net.URI(manifestUrl).resolve(uriLine.trim()).toString()
            }
            val current = best
            // A taller variant wins, and equal heights are decided by bandwidth; on a full tie the
            // earlier variant stays.
            if (current == null || height > current.height ||
                (height == current.height && bandwidth > current.bandwidth)
            ) {
                best = HlsVariant(variantUrl, height, bandwidth)
            }
        }
        return best
    }

    private companion object {
        const val PLAYER_URL = "https://www.youtube.com/youtubei/v1/player"
        const val WEB_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
        val JSON = "application/json".toMediaType()
        val MAP_TYPE = object : TypeToken<Map<String, Any?>>() {}.type
        /**
         * Exactly 11 characters from letters, digits, '_' and '-'.
         */
        val VIDEO_ID = Regex("^[A-Za-z0-9_-]{11}$")
        val API_KEY_PATTERN = Regex("\"INNERTUBE_API_KEY\"\\s*:\\s*\"([^\"]+)\"")
        val VISITOR_DATA_PATTERN = Regex("\"VISITOR_DATA\"\\s*:\\s*\"([^\"]+)\"")
        /**
         * Captures the height of WIDTHxHEIGHT; RESOLUTION=1280x720 gives 720.
         */
        val RESOLUTION = Regex("RESOLUTION=\\d+x(\\d+)")
        /**
         * The lookbehind rejects a letter or '-' before BANDWIDTH, so AVERAGE-BANDWIDTH is not
         * matched.
         */
        val BANDWIDTH = Regex("(?<![A-Z-])BANDWIDTH=(\\d+)")

        /**
         * Every client here is asked concurrently; its key and priority are copied onto the stream
         * candidates and manifests it yields.
         */
        val CLIENTS = listOf(
            YouTubeClient(
                key = "android_vr",
                clientName = "ANDROID_VR",
                clientId = 28,
                clientVersion = "1.60.19",
                userAgent = "com.google.android.apps.youtube.vr.oculus/1.60.19 (Linux; U; Android 12L; eureka-user Build/SQ3A.220605.009.A1) gzip",
                priority = 0,
                extraContext = mapOf(
                    "deviceMake" to "Oculus",
                    "deviceModel" to "Quest 3",
                    "androidSdkVersion" to 32,
                    "osName" to "Android",
                    "osVersion" to "12L"
                )
            ),
            YouTubeClient(
                key = "ios",
                clientName = "IOS",
                clientId = 5,
                clientVersion = "20.10.4",
                userAgent = "com.google.ios.youtube/20.10.4 (iPhone16,2; U; CPU iOS 18_3_2 like Mac OS X;)",
                priority = 1,
                extraContext = mapOf(
                    "deviceMake" to "Apple",
                    "deviceModel" to "iPhone16,2",
                    "osName" to "iPhone",
                    "osVersion" to "18.3.2.22D82"
                )
            )
        )
    }
}
