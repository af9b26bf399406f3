/*
 * Keeps the saved home server connections as one JSON string in the settings data store, signs in
 * to Jellyfin, Emby and Plex servers to add them, and turns their libraries into catalog pages and
 * their files into stream sources. Every stored change goes through saveConnections, which edits
 * under writeLock and then empties the source cache, so cached stream lists never outlive a change
 * of connections. Jellyfin and Emby answers are read as JSON through getJson, Plex answers as XML
 * text through getPlex and regex parsing. Both paths produce HomeServerItem values, which
 * toMediaItem turns into catalog entries and buildStreamSources turns into playable sources.
 * Resolved stream sources are cached per request key for five minutes under sourceCacheLock.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Plex, Jellyfin and Emby servers: the saved connections, their libraries as catalogs, and the
 * matching of titles to the servers' files as stream sources.
 */
@Singleton
class HomeServerRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val gson: Gson
) {
    /** A movie, series or episode on a server, with its playable files. */
    data class HomeServerItem(
        val id: String,
        val name: String,
        val type: String,
        val year: Int? = null,
        val providerIds: Map<String, String> = emptyMap(),
        val seriesName: String? = null,
        val seasonNumber: Int? = null,
        val episodeNumber: Int? = null,
        val imageUrl: String? = null,
        val overview: String = "",
        val mediaSources: List<HomeServerMediaSource> = emptyList()
    )

    /** One file of an item. [url] is absolute and already carries the access token. */
    data class HomeServerMediaSource(
        val id: String,
        val name: String,
        val url: String,
        val sizeBytes: Long? = null,
        val height: Int? = null
    )

    /** Answer of a Jellyfin/Emby sign-in. */
    data class AuthResponse(
        val serverName: String,
        val serverId: String,
        val userId: String,
        val userName: String,
        val accessToken: String
    )

    /** What a server tells about itself without signing in. */
    data class PublicServerInfo(
        val serverName: String,
        val serverId: String
    )

    /**
     * One address of a Plex device, read from the plex.tv resources answer; connectPlex sets local
     * and relay to false when the JSON lacks them or holds null.
     */
    data class PlexResourceConnection(
        val uri: String,
        val local: Boolean,
        val relay: Boolean
    )

    /**
     * A plex.tv resource whose provides field lists server; connectPlex uses the account token
     * when the device has no accessToken of its own, and the saved connection carries this token.
     */
    data class PlexResourceDevice(
        val name: String,
        val clientIdentifier: String,
        val accessToken: String,
        val owned: Boolean,
        val connections: List<PlexResourceConnection>
    )

    /**
     * Stream sources stored under one request key; storedAt is the wall-clock time in milliseconds
     * that resolveSourcesCached compares with SOURCE_CACHE_TTL_MS.
     */
    class CachedHomeServerSources(
        val sources: List<StreamSource>,
        val storedAt: Long
    )

    /**
     * Maps a key built by resolveMovieSources or resolveEpisodeSources to its
     * CachedHomeServerSources; every read, write and clear in this class happens under
     * sourceCacheLock.
     */
    private val sourceCache = HomeServerRepositorySourceCacheClosure()
    /**
     * Guards sourceCache only; in this class it is never taken while writeLock is held.
     */
    private val sourceCacheLock = Mutex()
    /**
     * Lets only one saveConnections edit run at a time, so each transform starts from the list the
     * previous save wrote.
     */
    private val writeLock = Mutex()

    /** Saved connections, in the order they were added. */
    val connections: Flow<List<HomeServerConnection>> = HomeServerRepositorySpecialInlinedMapClosure(
        context.settingsDataStore.data.map { it[KEY_CONNECTIONS] },
        this
    )

    /** The first saved connection, or null when none is saved. */
    val connection: Flow<HomeServerConnection?> = HomeServerRepositorySpecialInlinedMapClosure2(connections)

    /**
     * Takes one snapshot of the stored list; saves made later do not change the returned list.
     */
    suspend fun currentConnections(): List<HomeServerConnection> = connections.first()

    /**
     * Never throws: null, blank or malformed text and a JSON null all give an empty list. Entries
     * with a blank id are dropped, and a collections field that Gson left null is replaced by an
     * empty list, since Gson can fill non-null Kotlin fields with null.
     */
    fun parseConnections(raw: String?): List<HomeServerConnection> {
        if (raw.isNullOrBlank()) return emptyList()
        return runCatching {
            gson.fromJson<List<HomeServerConnection>>(raw, object : TypeToken<List<HomeServerConnection>>() {}.type)
                .orEmpty()
                .filter { it.id.isNotBlank() }
                .map { it.copy(collections = it.collections.orEmpty()) }
        }.getOrDefault(emptyList())
    }

    /**
     * Applies transform to the list parsed inside the data store edit, so the change is made
     * against what is stored at that moment rather than an earlier snapshot.
     */
    private suspend fun saveConnections(transform: (List<HomeServerConnection>) -> List<HomeServerConnection>) {
        writeLock.withLock {
            context.settingsDataStore.edit { prefs ->
                prefs[KEY_CONNECTIONS] = gson.toJson(transform(parseConnections(prefs[KEY_CONNECTIONS])))
            }
        }
        // Empties every cached source list after each save, so nothing resolved under the previous
        // list of connections is served again.
        sourceCacheLock.withLock { sourceCache.clear() }
    }

    /**
     * Signs in to a Jellyfin or Emby server at the address the user typed, loads its libraries and
     * saves the connection (replacing one for the same server and user).
     */
    suspend fun connect(
        kind: HomeServerKind,
        url: String,
        username: String,
        password: String,
        displayName: String = ""
    ): HomeServerConnection {
        // A blank normalized address fails here with IllegalArgumentException before any request
        // is made.
        val baseUrl = normalizeServerUrl(url)
        require(baseUrl.isNotBlank()) { "Invalid server URL" }
        // Throws on an HTTP failure or a missing user or token; nothing is saved in that case.
        val response = authenticate(baseUrl = baseUrl, username = username, password = password)
        // Libraries are loaded before saving, so a failing library request also aborts the connect
        // and leaves the stored list untouched.
        val connection = withInitialLibraries(
            HomeServerConnection(
                id = UUID.randomUUID().toString(),
                baseUrl = baseUrl,
                accountName = displayName,
                serverName = displayName.ifBlank { response.serverName },
                kind = kind,
                serverId = response.serverId,
                userId = response.userId,
                userName = response.userName,
                accessToken = response.accessToken,
                updatedAt = System.currentTimeMillis()
            )
        )
        // A new sign-in to the same address with the same user id replaces the older entry, and
        // the new one goes to the end. Example: saved [A(url1,u1), B(url2,u1)] plus new C(url1,u1)
        // gives [B, C].
        saveConnections { saved ->
            saved.filterNot { it.baseUrl == connection.baseUrl && it.userId == connection.userId } + connection
        }
        return connection
    }

    /**
     * An unknown id leaves the list as it is but still clears the source cache, since every save
     * does.
     */
    suspend fun removeConnection(id: String) {
        saveConnections { saved -> saved.filterNot { it.id == id } }
    }

    /** Builds a connection from a delivery service entry (see [HomeServerRepositoryResolveManagedConnectionClosure2]). */
    suspend fun resolveManagedConnection(id: String, service: JsonObject): HomeServerConnection =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher and hands this coroutine scope to the builder together
            // with the service entry, this repository and the id.
            HomeServerRepositoryResolveManagedConnectionClosure2(service, this@HomeServerRepository, id)(this)
        }

    /**
     * Delegates to normalizeHomeServerUrl; connect and connectPlex both pass user input through
     * it, so stored base URLs share one form.
     */
    fun normalizeServerUrl(url: String): String = normalizeHomeServerUrl(url)

    // ---- HTTP ----

    private fun authHeaderValue(token: String?): String = buildString {
        // Builds the MediaBrowser authorization value read by Jellyfin and Emby; with a token t
        // the value ends in , Token="t", and without one that part is left out, as the sign-in
        // request needs.
        append("MediaBrowser Client=\"$CLIENT_NAME\", Device=\"Android\", DeviceId=\"")
        // The device id comes from ANDROID_ID, so it stays the same across calls on one device.
        append(deviceId())
        append("\", Version=\"1.0\"")
        if (!token.isNullOrBlank()) append(", Token=\"$token\"")
    }

    /**
     * Falls back to CLIENT_NAME when the system returns null or a blank id, so DeviceId and
     * X-Plex-Client-Identifier are never empty.
     */
    private fun deviceId(): String =
        android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() } ?: CLIENT_NAME

    /**
     * Plex requests ask for XML and carry the Plex client headers; every other kind gets the
     * MediaBrowser authorization. A null or blank token only leaves out the token headers.
     */
    private fun Request.Builder.serverAuth(kind: HomeServerKind, token: String?): Request.Builder = apply {
        if (kind == HomeServerKind.PLEX) {
            header("Accept", "application/xml")
            header("X-Plex-Client-Identifier", deviceId())
            header("X-Plex-Product", CLIENT_NAME)
            if (!token.isNullOrBlank()) header("X-Plex-Token", token)
        } else {
            header("X-Emby-Authorization", authHeaderValue(token))
            if (!token.isNullOrBlank()) header("X-Emby-Token", token)
        }
    }

    /**
     * Moves the blocking OkHttp call to the IO dispatcher; use closes the response on every path,
     * including the thrown HTTP error.
     */
    private suspend fun execute(request: Request): String = withContext(Dispatchers.IO) {
        // A non-2xx status throws IllegalStateException with a message such as HTTP 401.
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            // A missing body yields an empty string, which the JSON callers then cannot read as an
            // object.
            response.body?.string().orEmpty()
        }
    }

    private suspend fun getJson(connection: HomeServerConnection, path: String, query: Map<String, String>): JsonObject {
        val url = "${connection.baseUrl}$path".toHttpUrl().newBuilder()
            .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        val body = execute(Request.Builder().url(url).serverAuth(connection.kind, connection.accessToken).build())
        // Throws when the body is not a JSON object, such as a top-level array or an empty string.
        return JsonParser.parseString(body).asJsonObject
    }

    /**
     * Builds the URL the same way as getJson but returns the raw text, since Plex answers are
     * parsed with regexes instead of a JSON tree.
     */
    private suspend fun getPlex(connection: HomeServerConnection, path: String, query: Map<String, String>): String {
        val url = "${connection.baseUrl}$path".toHttpUrl().newBuilder()
            .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        return execute(Request.Builder().url(url).serverAuth(HomeServerKind.PLEX, connection.accessToken).build())
    }

    /** Signs in to a Jellyfin/Emby server with a user name and password. */
    suspend fun authenticate(baseUrl: String, username: String, password: String): AuthResponse {
        // The password is sent in the Pw field of the sign-in body.
        val payload = JsonObject().apply {
            addProperty("Username", username)
            addProperty("Pw", password)
        }
        // Sent without a token through the non-Plex branch of serverAuth, which Jellyfin and Emby
        // share.
        val body = execute(
            Request.Builder()
                .url("$baseUrl/Users/AuthenticateByName")
                .serverAuth(HomeServerKind.JELLYFIN, null)
                .post(payload.toString().toRequestBody("application/json".toMediaType()))
                .build()
        )
        val json = JsonParser.parseString(body).asJsonObject
        // A successful answer without a User object throws IllegalStateException.
        val user = json.getAsJsonObject("User") ?: error("Missing user")
        val token = json.str("AccessToken")
        require(token.isNotBlank()) { "Missing access token" }
        // The server name is optional: when the public info request fails, sign-in still succeeds
        // with an empty serverName, and the connection then only has a name if displayName was
        // given.
        val info = runCatching { fetchPublicInfo(baseUrl) }.getOrNull()
        // ServerId is read from the top level first and from the user object when that is blank;
        // the user name falls back to the name typed.
        return AuthResponse(
            serverName = info?.serverName.orEmpty(),
            serverId = json.str("ServerId").ifBlank { user.str("ServerId") },
            userId = user.str("Id"),
            userName = user.str("Name").ifBlank { username },
            accessToken = token
        )
    }

    /** Reads /System/Info/Public (Jellyfin, Emby) or /identity (Plex). */
    suspend fun fetchPublicInfo(baseUrl: String): PublicServerInfo {
        // Any failure of the JSON endpoint, including a non-2xx answer, is swallowed so the Plex
        // identity request can be tried next.
        val body = runCatching {
            execute(Request.Builder().url("$baseUrl/System/Info/Public").header("Accept", "application/json").build())
        }.getOrNull()
        // Only a body starting with { counts as a Jellyfin or Emby answer; an HTML or XML page
        // returned with status 200 falls through to the Plex check.
        if (body != null && body.trimStart().startsWith("{")) {
            val json = JsonParser.parseString(body).asJsonObject
            return PublicServerInfo(json.str("ServerName"), json.str("Id"))
        }
        // This second request is not wrapped, so when neither endpoint answers its exception
        // reaches the caller; missing attributes give empty strings instead of failing.
        val identity = execute(Request.Builder().url("$baseUrl/identity").header("Accept", "application/xml").build())
        return PublicServerInfo(
            serverName = xmlAttr(identity, "friendlyName").orEmpty(),
            serverId = xmlAttr(identity, "machineIdentifier").orEmpty()
        )
    }

    /** Signs in at plex.tv and returns a Plex connection for the server at [baseUrl]. */
    suspend fun buildPlexConnection(
        password: String,
        baseUrl: String,
        username: String,
        publicInfo: PublicServerInfo,
        accountName: String
    ): HomeServerConnection {
        // Signs in with a form post of login and password and asks for a JSON answer.
        val body = execute(
            Request.Builder()
                .url("$PLEX_TV_URL/api/v2/users/signin")
                .serverAuth(HomeServerKind.PLEX, null)
                .header("Accept", "application/json")
                .post(
                    okhttp3.FormBody.Builder().add("login", username).add("password", password).build()
                )
                .build()
        )
        val json = JsonParser.parseString(body).asJsonObject
        // userId prefers the uuid field and falls back to the id field read as a string; userName
        // falls back to the login the user typed.
        return HomeServerConnection(
            id = UUID.randomUUID().toString(),
            baseUrl = baseUrl,
            accountName = accountName,
            serverName = publicInfo.serverName.ifBlank { accountName },
            kind = HomeServerKind.PLEX,
            serverId = publicInfo.serverId,
            userId = json.str("uuid").ifBlank { json.get("id")?.takeUnless { it.isJsonNull }?.asString.orEmpty() },
            userName = json.str("username").ifBlank { username },
            accessToken = json.str("authToken"),
            updatedAt = System.currentTimeMillis()
        )
    }

    /** A plex.tv PIN: the user links [code] at plex.tv/link, then [id] is polled for the account token. */
    data class PlexPin(val id: String, val code: String)

    /** The plex.tv address: the `plex_tv_url` setting when given, else plex.tv. */
    private suspend fun plexTvUrl(): String =
        context.settingsDataStore.data.first()[PLEX_TV_URL_KEY]?.trim()?.trimEnd('/')?.takeIf { it.isNotBlank() } ?: PLEX_TV_URL

    /** Asks plex.tv for a new PIN to link this device to a Plex account. */
    suspend fun createPlexPin(): PlexPin {
        // The PIN request carries strong=false and no token.
        val body = execute(
            Request.Builder()
                .url("${plexTvUrl()}/api/v2/pins")
                .serverAuth(HomeServerKind.PLEX, null)
                .header("Accept", "application/json")
                .post(okhttp3.FormBody.Builder().add("strong", "false").build())
                .build()
        )
        val json = JsonParser.parseString(body).asJsonObject
        val pin = PlexPin(id = json.str("id"), code = json.str("code"))
        // Both id and code must come back non-blank, otherwise this throws
        // IllegalArgumentException.
        require(pin.id.isNotBlank() && pin.code.isNotBlank()) { "No activation code" }
        return pin
    }

    /** The account token once the user has linked [pin]; null while it is not linked yet. */
    suspend fun pollPlexPin(pin: PlexPin): String? {
        // Each call makes one request; the caller decides how often to poll and when to stop. A
        // non-2xx answer throws instead of returning null.
        val body = execute(
            Request.Builder()
                .url("${plexTvUrl()}/api/v2/pins/${pin.id}")
                .serverAuth(HomeServerKind.PLEX, null)
                .header("Accept", "application/json")
                .build()
        )
        // A missing or blank authToken means the code has not been linked yet.
        return JsonParser.parseString(body).asJsonObject.str("authToken").takeIf { it.isNotBlank() }
    }

    /**
     * Connects the Plex account's server: its devices are read from plex.tv, the owned server is
     * chosen and reached at the address the user typed, else at the first of its addresses that
     * answers; the connection is saved with its libraries (replacing one for the same server).
     */
    suspend fun connectPlex(authToken: String, displayName: String = "", serverUrl: String = ""): HomeServerConnection {
        // includeHttps and includeRelay ask plex.tv to list https and relay addresses too, which
        // plexCandidateServerUrls then orders.
        val body = execute(
            Request.Builder()
                .url("${plexTvUrl()}/api/v2/resources?includeHttps=1&includeRelay=1")
                .serverAuth(HomeServerKind.PLEX, authToken)
                .header("Accept", "application/json")
                .build()
        )
        // The answer must be a JSON array; only resources whose comma-separated provides field has
        // an entry exactly equal to server are kept, so a device listing client,player is dropped
        // and one listing server,client is kept.
        val devices = JsonParser.parseString(body).asJsonArray.map { it.asJsonObject }
            .filter { it.str("provides").split(',').contains("server") }
            .map { device ->
                PlexResourceDevice(
                    name = device.str("name"),
                    clientIdentifier = device.str("clientIdentifier"),
                    accessToken = device.str("accessToken").ifBlank { authToken },
                    owned = device.get("owned")?.takeUnless { it.isJsonNull }?.asBoolean ?: false,
                    connections = device.getAsJsonArray("connections")?.map { it.asJsonObject }.orEmpty().map {
                        // Missing or null local and relay flags read as false.
                        PlexResourceConnection(
                            uri = it.str("uri"),
                            local = it.get("local")?.takeUnless { v -> v.isJsonNull }?.asBoolean ?: false,
                            relay = it.get("relay")?.takeUnless { v -> v.isJsonNull }?.asBoolean ?: false
                        )
                    }
                )
            }
        // An empty or non-matching device list fails here with IllegalStateException.
        val device = selectPlexResourceDevice(devices) ?: error("No Plex server on this account")
        val urls = (listOf(normalizeServerUrl(serverUrl)).filter { it.isNotBlank() } + plexCandidateServerUrls(device)).distinct()
        // Remains the error when urls is empty, so the caller always gets an exception rather than
        // a null connection.
        var lastError: Exception = IllegalStateException("No reachable server address")
        // Each address is tested by loading its libraries; the first one that answers is saved and
        // returned, and no later address is tried.
        for (url in urls) {
            val connection = try {
                withInitialLibraries(
                    HomeServerConnection(
                        id = UUID.randomUUID().toString(),
                        baseUrl = url,
                        accountName = displayName,
                        serverName = displayName.ifBlank { device.name },
                        kind = HomeServerKind.PLEX,
                        serverId = device.clientIdentifier,
                        accessToken = device.accessToken,
                        updatedAt = System.currentTimeMillis()
                    )
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled connect stops instead of moving on to
                // the next address.
                throw e
            } catch (e: Exception) {
                // Only the last failure is reported when every address fails.
                lastError = e
                continue
            }
            // Replaces any saved Plex connection with the same server id, whatever its address or
            // account, and appends the new one.
            saveConnections { saved ->
                saved.filterNot { it.kind == HomeServerKind.PLEX && it.serverId == connection.serverId } + connection
            }
            return connection
        }
        throw lastError
    }

    /** Orders a Plex device's addresses: local direct first, then direct, then https. */
    fun plexCandidateServerUrls(device: PlexResourceDevice): List<String> =
        device.connections.sortedWith(
            HomeServerRepositoryPlexCandidateServerUrlsLambdaInlinedThenByDescendingClosure0x1(
                HomeServerRepositoryPlexCandidateServerUrlsLambdaInlinedThenByClosure0x1(
                    HomeServerRepositoryPlexCandidateServerUrlsLambdaInlinedCompareByDescendingClosure0x1()
                )
            )
        ).map { it.uri.trimEnd('/') }.distinct()

    /** Picks the owned device with connections first. */
    fun selectPlexResourceDevice(devices: List<PlexResourceDevice>): PlexResourceDevice? =
        devices.sortedWith(
            HomeServerRepositorySelectPlexResourceDeviceInlinedThenByDescendingClosure(
                HomeServerRepositorySelectPlexResourceDeviceInlinedCompareByDescendingClosure()
            )
        ).firstOrNull()

    // ---- Libraries ----

    /** Loads the connection's libraries; a server without any keeps none. */
    suspend fun withInitialLibraries(connection: HomeServerConnection): HomeServerConnection =
        connection.copy(collections = fetchLibraries(connection))

    /**
     * Both branches drop entries with a blank id, since parseCatalogSourceRef rejects a ref whose
     * source id is blank.
     */
    private suspend fun fetchLibraries(connection: HomeServerConnection): List<HomeServerCollection> =
        if (connection.kind == HomeServerKind.PLEX) {
            // Plex sections are its Directory elements; the Plex types movie and show are renamed
            // to movies and tvshows, so both server kinds give the same collectionType values.
            xmlElements(getPlex(connection, "/library/sections", emptyMap()), "Directory").map { attrs ->
                HomeServerCollection(
                    id = attrs["key"].orEmpty(),
                    name = attrs["title"].orEmpty(),
                    collectionType = when (attrs["type"]) {
                        "movie" -> "movies"
                        "show" -> "tvshows"
                        else -> attrs["type"].orEmpty()
                    }
                )
            }.filter { it.id.isNotBlank() }
        } else {
            // Lists the user's top-level views; a missing Items array gives no libraries rather
            // than an error.
            val json = getJson(connection, "/Users/${connection.userId}/Views", emptyMap())
            (json.getAsJsonArray("Items") ?: JsonArray()).map { it.asJsonObject }.map { view ->
                HomeServerCollection(
                    id = view.str("Id"),
                    name = view.str("Name"),
                    collectionType = view.str("CollectionType")
                )
            }.filter { it.id.isNotBlank() }
        }

    /** Loads libraries of usable connections that have none yet. */
    suspend fun refreshMissingLibraries() {
        // Connections whose library request fails are left out of refreshed and keep their empty
        // list, so they are tried again on the next call.
        val refreshed = currentConnections()
            .filter { it.isUsable && it.collections.isEmpty() }
            .mapNotNull { connection ->
                try {
                    withInitialLibraries(connection)
                } catch (e: Exception) {
                    // Cancellation stops the whole refresh; any other failure only skips that
                    // connection.
                    if (e is CancellationException) throw e
                    null
                }
            }
            .associateBy { it.id }
        // Returning early avoids the store write and the cache clear that saveConnections would
        // cause.
        if (refreshed.isEmpty()) return
        // Replaces by id within the list stored at save time, so a connection removed in the
        // meantime is not written back.
        saveConnections { saved -> saved.map { refreshed[it.id] ?: it } }
    }

    /**
     * Reads the stored list once and builds one candidate per library of each usable connection.
     */
    suspend fun getCatalogCandidates(): List<HomeServerCatalogCandidate> =
        getSavedCatalogCandidates(currentConnections())

    /**
     * Unusable connections contribute nothing. Each sourceRef names a library with no parent; e.g.
     * a Jellyfin connection with serverId s1 and library L gives homeserver|jellyfin-s1|L.
     */
    fun getSavedCatalogCandidates(connections: List<HomeServerConnection>): List<HomeServerCatalogCandidate> =
        connections.filter { it.isUsable }.flatMap { connection ->
            connection.collections.map { collection ->
                HomeServerCatalogCandidate(
                    sourceRef = catalogSourceRef(catalogServerKey(connection), collection.id, null),
                    name = collection.name,
                    collectionType = collection.collectionType,
                    serverName = connection.serverName,
                    kind = connection.kind
                )
            }
        }

    /**
     * Runs on the IO dispatcher; when no sort is passed, homeServerHomeRowSort picks it from the
     * ref.
     */
    suspend fun loadCatalogItems(
        sourceRef: String,
        offset: Int = 0,
        limit: Int = 40,
        sort: HomeServerLibrarySort = homeServerHomeRowSort(sourceRef),
        mediaType: MediaType? = null,
        searchQuery: String? = null,
        propagateErrors: Boolean = false
    ): HomeServerCatalogPage = withContext(Dispatchers.IO) {
        // Receives every argument, including propagateErrors, together with this repository and
        // the IO coroutine scope.
        HomeServerRepositoryLoadCatalogItemsClosure2(
            limit, offset, sourceRef, this@HomeServerRepository, propagateErrors, sort, mediaType, searchQuery
        )(this)
    }

    /**
     * Loads one page of a library, or of a parent item inside it, and reports whether more pages
     * follow and the offset of the next page.
     */
    suspend fun loadConnectionCatalogItems(
        connection: HomeServerConnection,
        sourceId: String,
        parentId: String?,
        offset: Int,
        limit: Int,
        sort: HomeServerLibrarySort,
        mediaType: MediaType?,
        searchQuery: String?
    ): HomeServerCatalogPage {
        // The page's items carry this ref, so later lookups can find the same library and parent
        // again.
        val sourceRef = catalogSourceRef(catalogServerKey(connection), sourceId, parentId)
        // A parent id, when given, is listed instead of the library; otherwise a collection:
        // prefix is stripped from the source id, so collection:12 becomes 12.
        val libraryId = parentId ?: sourceId.removePrefix("collection:")
        // The library type is looked up with the source id as given; an id not among the saved
        // collections gives an empty type.
        val collectionType = connection.collections.firstOrNull { it.id == sourceId }?.collectionType.orEmpty()
        // The page's media type is derived from the library type and the requested mediaType.
        val type = homeServerCatalogMediaType(collectionType, mediaType)
        if (connection.kind == HomeServerKind.PLEX) {
            // Plex pages by X-Plex-Container-Start and X-Plex-Container-Size and sorts by
            // titleSort or by newest added; a non-blank search becomes a title filter.
            val query = buildMap {
                put("X-Plex-Container-Start", offset.toString())
                put("X-Plex-Container-Size", limit.toString())
                put("sort", if (sort == HomeServerLibrarySort.TITLE) "titleSort" else "addedAt:desc")
                searchQuery?.takeIf { it.isNotBlank() }?.let { put("title", it) }
            }
            val xml = getPlex(connection, "/library/sections/$libraryId/all", query)
            // The total is optional; a missing or non-numeric totalSize gives null.
            val total = xmlAttr(xml, "totalSize")?.toIntOrNull()
            val items = parsePlexItems(connection, xml).map { toMediaItem(it, sourceRef, type) }
            val next = offset + items.size
            // With a total, more pages follow while next is below it; without one, a full page
            // counts as a sign of more. Example: offset 40, 40 items and total 90 give next 80 and
            // true; total 80 gives false.
            return HomeServerCatalogPage(items, if (total != null) next < total else items.size >= limit, next)
        }
        // Jellyfin and Emby page by StartIndex and Limit; a library of unknown type asks for
        // movies and series together.
        val query = buildMap {
            put("ParentId", libraryId)
            put("Recursive", "true")
            put("IncludeItemTypes", when (type) {
                MediaType.MOVIE -> "Movie"
                MediaType.TV -> "Series"
                else -> "Movie,Series"
            })
            put("StartIndex", offset.toString())
            put("Limit", limit.toString())
            // Recently added sorts by DateCreated with SortName as tie-breaker, both descending;
            // the title order sorts by SortName ascending.
            put("SortBy", if (sort == HomeServerLibrarySort.TITLE) "SortName" else "DateCreated,SortName")
            put("SortOrder", if (sort == HomeServerLibrarySort.TITLE) "Ascending" else "Descending")
            put("Fields", ITEM_FIELDS)
            searchQuery?.takeIf { it.isNotBlank() }?.let { put("SearchTerm", it) }
        }
        val json = getJson(connection, "/Users/${connection.userId}/Items", query)
        // TotalRecordCount is optional, and the same more-pages rule as the Plex branch applies.
        val total = json.get("TotalRecordCount")?.takeUnless { it.isJsonNull }?.asInt
        val items = parseJsonItems(connection, json).map { toMediaItem(it, sourceRef, type) }
        val next = offset + items.size
        return HomeServerCatalogPage(items, if (total != null) next < total else items.size >= limit, next)
    }

    private fun toMediaItem(item: HomeServerItem, sourceRef: String, libraryType: MediaType?): MediaItem {
        // The item's own type wins over the library type; an unrecognized item type takes the
        // library type, or movie when that is null.
        val mediaType = when (item.type.lowercase(Locale.US)) {
            "series", "show" -> MediaType.TV
            "movie" -> MediaType.MOVIE
            else -> libraryType ?: MediaType.MOVIE
        }
        // The tmdb key is matched case-insensitively, and a value that is not a number is ignored.
        val tmdbId = item.providerIds.entries.firstOrNull { it.key.equals("tmdb", true) }?.value?.toIntOrNull()
        // Without a TMDB id the item gets a negative id from a hash of sourceRef and item id:
        // masking with Int.MAX_VALUE makes it non-negative, coerceAtLeast(1) rules out 0, and the
        // minus sign keeps it apart from positive TMDB ids. Example: hash -5 masks to 2147483643,
        // giving -2147483643.
        return MediaItem(
            id = tmdbId ?: -(("$sourceRef|${item.id}".hashCode() and Int.MAX_VALUE).coerceAtLeast(1)),
            title = item.name,
            overview = item.overview,
            year = item.year?.toString().orEmpty(),
            mediaType = mediaType,
            image = item.imageUrl.orEmpty(),
            homeServerSourceRef = sourceRef,
            homeServerItemId = item.id
        )
    }

    // ---- Items and matching ----

    /**
     * Queries items of one type ("Movie", "Series", "Episode"). [params] uses the Jellyfin names
     * (AnyProviderIdEquals, SearchTerm, Limit); for Plex they are mapped to its library search.
     */
    suspend fun queryItems(
        connection: HomeServerConnection,
        type: String,
        params: Map<String, String>
    ): List<HomeServerItem> {
        // Plex gets no provider id query here: every item of the type is loaded, optionally
        // filtered by title, then filtered by id and limited on the client.
        if (connection.kind == HomeServerKind.PLEX) {
            // Limit defaults to 25 when it is absent or not a number.
            val limit = params["Limit"]?.toIntOrNull() ?: 25
            // Movie maps to 1, Series to 2, and every other type name to 4.
            val plexType = when (type) {
                "Movie" -> "1"
                "Series" -> "2"
                else -> "4"
            }
            val query = buildMap {
                put("type", plexType)
                // includeGuids makes Plex list each item's Guid elements, which parsePlexItems
                // turns into providerIds.
                put("includeGuids", "1")
                params["SearchTerm"]?.let { put("title", it) }
            }
            val items = parsePlexItems(connection, getPlex(connection, "/library/all", query))
            val providerId = params["AnyProviderIdEquals"]
            return items
                .filter { providerId == null || it.providerIds.any { (k, v) -> "$k.$v".equals(providerId, true) } }
                .take(limit)
        }
        // Caller params are added last, so they override these defaults on a key clash.
        val query = buildMap {
            put("IncludeItemTypes", type)
            put("Recursive", "true")
            put("Fields", ITEM_FIELDS)
            putAll(params)
        }
        return parseJsonItems(connection, getJson(connection, "/Users/${connection.userId}/Items", query))
    }

    /**
     * Builds the scheme.value ids used both for server queries and for scoring; a blank imdb id
     * and null numbers are left out, so all-null input gives an empty list.
     */
    private fun providerIdsFor(imdbId: String?, tmdbId: Int?, tvdbId: Int?): List<String> = listOfNotNull(
        imdbId?.takeIf { it.isNotBlank() }?.let { "imdb.$it" },
        tmdbId?.let { "tmdb.$it" },
        tvdbId?.let { "tvdb.$it" }
    )

    /**
     * Starts one query per known provider id and one title query at once; a child that throws
     * fails the whole call and cancels the rest, as coroutineScope does.
     */
    suspend fun findMovieMatches(
        connection: HomeServerConnection,
        imdbId: String?,
        title: String,
        year: Int?,
        tmdbId: Int?
    ): List<HomeServerItem> = coroutineScope {
        val byId = providerIdsFor(imdbId, tmdbId, null).map { providerId ->
            async { HomeServerRepositoryFindMovieMatchesClosure2x2x1(this@HomeServerRepository, connection, providerId)(this) }
        }
        val byTitle = async {
            HomeServerRepositoryFindMovieMatchesPlexTitleResultsClosure2x1(connection, title, this@HomeServerRepository)(this)
        }
        // Id results are flattened in providerIdsFor order before being merged with the title
        // results.
        val idMatches = byId.awaitAll().flatten()
        matchingCandidates(idMatches, byTitle.await(), imdbId, title, year, tmdbId, null)
    }

    /**
     * Same flow as findMovieMatches, with the tvdb id added to the provider id queries.
     */
    suspend fun findSeriesMatches(
        connection: HomeServerConnection,
        imdbId: String?,
        title: String,
        year: Int?,
        tmdbId: Int?,
        tvdbId: Int?
    ): List<HomeServerItem> = coroutineScope {
        val byId = providerIdsFor(imdbId, tmdbId, tvdbId).map { providerId ->
            async { HomeServerRepositoryFindSeriesMatchesClosure2x2x1(this@HomeServerRepository, connection, providerId)(this) }
        }
        val byTitle = async {
            HomeServerRepositoryFindSeriesMatchesTitleResultsClosure2x1(title, this@HomeServerRepository, connection)(this)
        }
        matchingCandidates(byId.awaitAll().flatten(), byTitle.await(), imdbId, title, year, tmdbId, tvdbId)
    }

    /**
     * Items found by provider id always count; title results count when their ids agree or, having
     * none of the wanted ids, their title matches (and the year, when both are known).
     */
    private fun matchingCandidates(
        idMatches: List<HomeServerItem>,
        titleResults: List<HomeServerItem>,
        imdbId: String?,
        title: String,
        year: Int?,
        tmdbId: Int?,
        tvdbId: Int?
    ): List<HomeServerItem> {
        // Wanted ids are lowercased like the item ids below, so Tmdb.603 and tmdb.603 compare
        // equal.
        val wanted = providerIdsFor(imdbId, tmdbId, tvdbId).map { it.lowercase(Locale.US) }.toSet()
        val normalizedTitle = normalizeTitle(title)
        // Id results come first, so distinctBy keeps the id result when both queries return the
        // same item.
        return (idMatches + titleResults)
            .distinctBy { it.id }
            .map { item ->
                val ids = item.providerIds.map { (k, v) -> "$k.$v".lowercase(Locale.US) }.toSet()
                var score = 0
                // An id match adds 10, an equal normalized title 3, a year within one 1, a year
                // further off minus 5, and an item needs 3 to stay. Example: title match and year
                // off by 3 gives -2 and is dropped; id match with the same wrong year gives 5 and
                // stays.
                if (ids.any { it in wanted }) score += 10
                if (normalizedTitle.isNotEmpty() && normalizeTitle(item.name) == normalizedTitle) score += 3
                if (year != null && item.year != null) {
                    score += if (kotlin.math.abs(item.year - year) <= 1) 1 else -5
                }
                // An item is zeroed, and so dropped, when it has ids of a wanted scheme but none
                // equal; wanted tmdb.603 rejects an item with only tmdb.604 even with the same
                // title and year. Ids of other schemes only never conflict.
                val conflicting = wanted.isNotEmpty() && ids.isNotEmpty() && ids.none { it in wanted } &&
                    ids.any { id -> wanted.any { it.substringBefore('.') == id.substringBefore('.') } }
                item to if (conflicting) 0 else score
            }
            .filter { it.second >= 3 }
            .sortedWith(HomeServerRepositoryMatchingCandidatesInlinedSortedByDescendingClosure())
            .map { it.first }
    }

    /**
     * Lowercases and turns each run of characters that are not letters or digits into one space,
     * then trims; Spider-Man: Homecoming becomes spider man homecoming. A title of punctuation
     * only becomes empty and never earns the title score.
     */
    private fun normalizeTitle(title: String): String =
        title.lowercase(Locale.US).replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

    /**
     * Plex lists every episode of the show through allLeaves, Jellyfin and Emby ask for one
     * season; both are then filtered to the exact season and episode, so the result may be empty
     * or hold several items.
     */
    suspend fun findEpisodes(
        connection: HomeServerConnection,
        seriesId: String,
        season: Int,
        episode: Int
    ): List<HomeServerItem> {
        val episodes = if (connection.kind == HomeServerKind.PLEX) {
            parsePlexItems(connection, getPlex(connection, "/library/metadata/$seriesId/allLeaves", emptyMap()))
        } else {
            parseJsonItems(
                connection,
                getJson(
                    connection,
                    "/Shows/$seriesId/Episodes",
                    mapOf("UserId" to connection.userId, "Season" to season.toString(), "Fields" to ITEM_FIELDS)
                )
            )
        }
        return episodes.filter { it.seasonNumber == season && it.episodeNumber == episode }
    }

    /** Searches episodes by series title; fails when none of the results is the wanted episode. */
    suspend fun findEpisodeBySearch(
        connection: HomeServerConnection,
        title: String,
        season: Int,
        episode: Int,
        imdbId: String?,
        tmdbId: Int?,
        tvdbId: Int?
    ): HomeServerItem {
        // A blank title fails with IllegalArgumentException before any request.
        require(title.isNotBlank()) { "No title to search" }
        val normalized = normalizeTitle(title)
        // Up to 50 episode results are checked in server order; the first with the wanted numbers
        // and a series name equal after normalizeTitle is returned.
        return queryItems(connection, "Episode", mapOf("SearchTerm" to title, "Limit" to "50"))
            .firstOrNull {
                it.seasonNumber == season && it.episodeNumber == episode &&
                    normalizeTitle(it.seriesName.orEmpty()) == normalized
            } ?: throw NoSuchElementException("Episode not found")
    }

    /** The item's files as stream sources, best first. */
    fun buildStreamSources(connection: HomeServerConnection, item: HomeServerItem): List<StreamSource> {
        // An unnamed server is labelled by its kind in lowercase, e.g. jellyfin.
        val serverLabel = connection.serverName.ifBlank { connection.kind.name.lowercase(Locale.US) }
        // Each file becomes one source named server - file, or server - item name when the file
        // has none; addonId ties the source to the connection id. Sorting puts the highest
        // qualityRank first.
        return item.mediaSources
            .map { media ->
                StreamSource(
                    source = listOf(serverLabel, media.name.ifBlank { item.name }).joinToString(" - "),
                    addonId = "homeserver:${connection.id}",
                    url = media.url,
                    quality = qualityLabel(media.height, media.name),
                    size = media.sizeBytes?.let { formatSize(it) }.orEmpty(),
                    sizeBytes = media.sizeBytes
                )
            }
            .sortedWith(
                HomeServerRepositoryBuildStreamSourcesInlinedThenByDescendingClosure(
                    compareByDescending { qualityRank(it.quality) }
                )
            )
    }

    /**
     * Uses the video height when known. Example: 2160 gives 4K, 1080 gives 1080p, 800 gives 720p,
     * 576 gives 576p. Without a positive height the file name is searched, so Movie.2160p.mkv
     * gives 4K and a name with 720P gives 720p; no match gives an empty label.
     */
    private fun qualityLabel(height: Int?, name: String): String = when {
        height != null && height >= 2000 -> "4K"
        height != null && height >= 1000 -> "1080p"
        height != null && height >= 700 -> "720p"
        height != null && height > 0 -> "${height}p"
        else -> Regex("(2160p|4k|1080p|720p|480p)", RegexOption.IGNORE_CASE).find(name)?.value
            ?.let { if (it.equals("2160p", true) || it.equals("4k", true)) "4K" else it.lowercase(Locale.US) }
            .orEmpty()
    }

    /**
     * Any other non-empty label, such as 576p or 480p, ranks 1, above an unknown quality.
     */
    private fun qualityRank(quality: String): Int = when (quality) {
        "4K" -> 4
        "1080p" -> 3
        "720p" -> 2
        "" -> 0
        else -> 1
    }

    /**
     * Sizes from 1 GiB up show one decimal in GB, smaller ones whole MB, both in binary units.
     * Example: 1610612736 bytes gives 1.5 GB and 524288000 bytes gives 500 MB.
     */
    private fun formatSize(bytes: Long): String =
        if (bytes >= 1L shl 30) String.format(Locale.US, "%.1f GB", bytes / (1L shl 30).toDouble())
        else String.format(Locale.US, "%.0f MB", bytes / (1L shl 20).toDouble())

    // ---- Stream sources ----

    suspend fun resolveMovieSources(
        imdbId: String?,
        title: String,
        year: Int?,
        tmdbId: Int?,
        liveProvidersById: Set<String>? = null
    ): List<StreamSource> {
        // Returns an empty list without any request when no usable connection is left after the id
        // filter.
        val connections = liveConnections(liveProvidersById)
        if (connections.isEmpty()) return emptyList()
        // The key holds the connection ids in stored order and every input, so a different set of
        // connections or any changed input misses the cache.
        val key = "movie|${connections.joinToString(",") { it.id }}|$imdbId|$tmdbId|$title|$year"
        return resolveSourcesCached(
            key,
            HomeServerRepositoryResolveMovieSourcesClosure2x1(connections, this, imdbId, title, year, tmdbId)
        )
    }

    suspend fun resolveEpisodeSources(
        imdbId: String,
        title: String,
        season: Int,
        episode: Int,
        tmdbId: Int?,
        tvdbId: Int?,
        liveProvidersById: Set<String>? = null
    ): List<StreamSource> {
        // Returns an empty list without any request when no usable connection is left after the id
        // filter.
        val connections = liveConnections(liveProvidersById)
        if (connections.isEmpty()) return emptyList()
        // Season and episode are part of the key, so each episode is cached on its own.
        val key = "episode|${connections.joinToString(",") { it.id }}|$imdbId|$tmdbId|$tvdbId|$title|$season|$episode"
        return resolveSourcesCached(
            key,
            HomeServerRepositoryResolveEpisodeSourcesClosure2x1(
                connections, this, imdbId, title, tmdbId, tvdbId, season, episode
            )
        )
    }

    /** Usable connections, limited to [ids] when given. */
    private suspend fun liveConnections(ids: Set<String>?): List<HomeServerConnection> =
        currentConnections().filter { it.isUsable && (ids == null || it.id in ids) }

    /**
     * Returns a cached list younger than 300000 ms without any request; an older or missing entry
     * is loaded again on the IO dispatcher. Old entries are not removed here.
     */
    private suspend fun resolveSourcesCached(
        key: String,
        loader: suspend () -> List<StreamSource>
    ): List<StreamSource> {
        // The lock is held only for the lookup and not during loading, so two callers with the
        // same key may both load.
        val cached = sourceCacheLock.withLock { sourceCache[key] }
        if (cached != null && System.currentTimeMillis() - cached.storedAt < SOURCE_CACHE_TTL_MS) {
            return cached.sources
        }
        return withContext(Dispatchers.IO) {
            HomeServerRepositoryResolveSourcesCachedRequestClosure1x2(loader, this@HomeServerRepository, key)(this)
        }
    }

    /**
     * Stamps the entry with the current time and replaces any older entry for the key; the
     * five-minute age counts from here.
     */
    suspend fun putCachedSources(key: String, sources: List<StreamSource>) {
        sourceCacheLock.withLock {
            sourceCache[key] = CachedHomeServerSources(sources, System.currentTimeMillis())
        }
    }

    // ---- Parsing ----

    private fun parseJsonItems(connection: HomeServerConnection, json: JsonObject): List<HomeServerItem> =
        (json.getAsJsonArray("Items") ?: JsonArray()).map { it.asJsonObject }.map { item ->
            val id = item.str("Id")
            // Null provider id values are dropped before being read as strings.
            val providerIds = item.getAsJsonObject("ProviderIds")?.entrySet()
                ?.filter { !it.value.isJsonNull }
                ?.associate { it.key to it.value.asString }
                .orEmpty()
            // Each media source becomes one file; an empty Id falls back to the item id.
            val sources = (item.getAsJsonArray("MediaSources") ?: JsonArray()).map { it.asJsonObject }.map { media ->
                val mediaId = media.str("Id").ifBlank { id }
                // The height comes from the first video stream; with none it is null and
                // qualityLabel reads the file name instead.
                val height = (media.getAsJsonArray("MediaStreams") ?: JsonArray())
                    .map { it.asJsonObject }
                    .firstOrNull { it.str("Type") == "Video" }
                    ?.get("Height")?.takeUnless { it.isJsonNull }?.asInt
                val streamUrl = "${connection.baseUrl}/Videos/$id/stream".toHttpUrl().newBuilder()
                    .addQueryParameter("static", "true")
                    .addQueryParameter("MediaSourceId", mediaId)
                    .addQueryParameter("api_key", connection.accessToken)
                    .build()
                    .toString()
                HomeServerMediaSource(
                    id = mediaId,
                    name = media.str("Name"),
                    url = streamUrl,
                    sizeBytes = media.get("Size")?.takeUnless { it.isJsonNull }?.asLong,
                    height = height
                )
            }
            // A blank SeriesName becomes null; ParentIndexNumber and IndexNumber are the season
            // and episode numbers findEpisodes filters on. An image URL exists only when a Primary
            // tag is present.
            HomeServerItem(
                id = id,
                name = item.str("Name"),
                type = item.str("Type"),
                year = item.get("ProductionYear")?.takeUnless { it.isJsonNull }?.asInt,
                providerIds = providerIds,
                seriesName = item.str("SeriesName").ifBlank { null },
                seasonNumber = item.get("ParentIndexNumber")?.takeUnless { it.isJsonNull }?.asInt,
                episodeNumber = item.get("IndexNumber")?.takeUnless { it.isJsonNull }?.asInt,
                imageUrl = item.getAsJsonObject("ImageTags")?.get("Primary")?.let {
                    "${connection.baseUrl}/Items/$id/Images/Primary?tag=${it.asString}"
                },
                overview = item.str("Overview"),
                mediaSources = sources
            )
        }

    /** Parses the Video and Directory elements of a Plex MediaContainer. */
    private fun parsePlexItems(connection: HomeServerConnection, xml: String): List<HomeServerItem> {
        // Matches paired elements, with attributes in group 2 and inner XML in group 3, and
        // self-closing ones, with attributes in group 5.
        val elements = Regex("<(Video|Directory)\\b([^>]*)>(.*?)</\\1>|<(Video|Directory)\\b([^>]*)/>", RegexOption.DOT_MATCHES_ALL)
        return elements.findAll(xml).mapNotNull { match ->
            val head = match.groupValues[2].ifEmpty { match.groupValues[5] }
            // Self-closing elements have no inner part, so they get no guids and no files.
            val inner = match.groupValues[3]
            val attrs = attributes(head)
            // Elements without a ratingKey are skipped.
            val ratingKey = attrs["ratingKey"] ?: return@mapNotNull null
            val providerIds = Regex("<Guid\\b([^>]*)/?>").findAll(inner)
                .mapNotNull { attributes(it.groupValues[1])["id"] }
                .mapNotNull { guid ->
                    val scheme = guid.substringBefore("://", "")
                    val value = guid.substringAfter("://", "")
                    if (scheme.isBlank() || value.isBlank()) null else scheme to value
                }
                .toMap()
            // Every Part of every Media becomes one file, each carrying the height of its Media.
            val mediaSources = Regex("<Media\\b([^>]*)>(.*?)</Media>", RegexOption.DOT_MATCHES_ALL).findAll(inner)
                .flatMap { media ->
                    val mediaAttrs = attributes(media.groupValues[1])
                    Regex("<Part\\b([^>]*)/?>").findAll(media.groupValues[2]).mapNotNull { part ->
                        val partAttrs = attributes(part.groupValues[1])
                        // A Part without a key has no path to stream and is skipped.
                        val key = partAttrs["key"] ?: return@mapNotNull null
                        // The Part key is a server path joined to baseUrl with the token added as
                        // X-Plex-Token; the name is the last path segment of the file attribute.
                        HomeServerMediaSource(
                            id = partAttrs["id"].orEmpty(),
                            name = partAttrs["file"]?.substringAfterLast('/').orEmpty(),
                            url = "${connection.baseUrl}$key".toHttpUrl().newBuilder()
                                .addQueryParameter("X-Plex-Token", connection.accessToken)
                                .build()
                                .toString(),
                            sizeBytes = partAttrs["size"]?.toLongOrNull(),
                            height = mediaAttrs["height"]?.toIntOrNull()
                        )
                    }
                }
                .toList()
            // Plex types are renamed to the Movie, Series and Episode names used elsewhere; for
            // episodes grandparentTitle gives the series name and parentIndex the season.
            HomeServerItem(
                id = ratingKey,
                name = attrs["title"].orEmpty(),
                type = when (attrs["type"]) {
                    "movie" -> "Movie"
                    "show" -> "Series"
                    "episode" -> "Episode"
                    else -> attrs["type"].orEmpty()
                },
                year = attrs["year"]?.toIntOrNull(),
                providerIds = providerIds,
                seriesName = attrs["grandparentTitle"],
                seasonNumber = attrs["parentIndex"]?.toIntOrNull(),
                episodeNumber = attrs["index"]?.toIntOrNull(),
                imageUrl = attrs["thumb"]?.let {
                    "${connection.baseUrl}$it".toHttpUrl().newBuilder()
                        .addQueryParameter("X-Plex-Token", connection.accessToken).build().toString()
                },
                overview = attrs["summary"].orEmpty(),
                mediaSources = mediaSources
            )
        }.toList()
    }

    /**
     * Reads name="value" and name='value' pairs from a start tag and unescapes each value; a
     * repeated name keeps its last value.
     */
    private fun attributes(head: String): Map<String, String> =
        Regex("""\b([A-Za-z][\w.-]*)=["']([^"']*)["']""").findAll(head)
            .associate { it.groupValues[1] to xmlUnescape(it.groupValues[2]) }

    /**
     * Returns the first capture of the cached pattern for name, unescaped, or null when it does
     * not match.
     */
    private fun xmlAttr(xml: String, name: String): String? =
        HomeServerXmlRegexCache.getRegex(name).find(xml)?.groupValues?.get(1)?.let(::xmlUnescape)

    /**
     * Matches start tags of tag, including self-closing ones, and returns their attribute maps in
     * document order.
     */
    private fun xmlElements(xml: String, tag: String): List<Map<String, String>> =
        Regex("<$tag\\b([^>]*)>").findAll(xml).map { attributes(it.groupValues[1]) }.toList()

    /**
     * &amp; is replaced last, so &amp;lt; becomes &lt; and not <.
     */
    private fun xmlUnescape(value: String): String = value
        .replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">")
        .replace("&amp;", "&")

    /**
     * A missing member and a JSON null both read as an empty string.
     */
    private fun JsonObject.str(name: String): String =
        get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    companion object {
        private const val CLIENT_NAME = "Zenvaria"
        private const val PLEX_TV_URL = "https://plex.tv"
        // Settings key read by plexTvUrl; a non-blank value replaces PLEX_TV_URL for the PIN and
        // resources requests.
        internal val PLEX_TV_URL_KEY = stringPreferencesKey("plex_tv_url")
        private const val ITEM_FIELDS = "ProviderIds,MediaSources,Overview,Path"
        // 5 × 60 × 1000 = 300000 ms, the age after which cached stream sources are loaded again.
        private const val SOURCE_CACHE_TTL_MS = 5 * 60 * 1000L
        private const val SOURCE_REF_PREFIX = "homeserver"
        // Holds the whole connection list as one JSON string.
        internal val KEY_CONNECTIONS = stringPreferencesKey("home_server_connections")

        /** Key of a server in catalog source refs: its kind and server id (or the connection id). */
        fun catalogServerKey(connection: HomeServerConnection): String =
            "${connection.kind.name.lowercase(Locale.US)}-${connection.serverId.ifBlank { connection.id }}"

        // Each part is URL-encoded before joining with |, so a | inside an id becomes %7C and
        // cannot split the ref. Example: key plex-abc, source 5, parent 7 give
        // homeserver|plex-abc|5|7.
        fun catalogSourceRef(serverKey: String, sourceId: String, parentId: String?): String =
            listOfNotNull(SOURCE_REF_PREFIX, serverKey, sourceId, parentId)
                .joinToString("|") { URLEncoder.encode(it, "UTF-8") }

        /** (server key, source id, parent id) of a catalog source ref, or null when it is not one. */
        fun parseCatalogSourceRef(sourceRef: String): Triple<String, String, String?>? {
            // Splits first and decodes after, so an encoded | inside a part survives as part of
            // its value.
            val parts = sourceRef.split("|").map { URLDecoder.decode(it, "UTF-8") }
            // Only three or four parts starting with the homeserver prefix are accepted; a blank
            // fourth part reads as no parent.
            if (parts.size !in 3..4 || parts[0] != SOURCE_REF_PREFIX) return null
            if (parts[1].isBlank() || parts[2].isBlank()) return null
            return Triple(parts[1], parts[2], parts.getOrNull(3)?.takeIf { it.isNotBlank() })
        }
    }
}
