/*
 * Builds a HomeServerConnection for one managed service described in JSON and tags it with the
 * given id. A non-blank stored token is used as is, with no network call. Otherwise Plex services
 * go through repository.buildPlexConnection, and other kinds go through repository.authenticate
 * with the stored username and password. The connection must pass isUsable before
 * repository.withInitialLibraries receives it, and callers get that method's return value.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class HomeServerRepositoryResolveManagedConnectionClosure2(
    private val service: JsonObject,
    private val repository: HomeServerRepository,
    private val id: String
) : suspend (CoroutineScope) -> HomeServerConnection {

    override suspend fun invoke(scope: CoroutineScope): HomeServerConnection {
        // A missing or JSON-null credential field reads as an empty string.
        fun credential(source: JsonObject, key: String): String =
            source.get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

        // Missing credential fields only read as empty, but a missing credentials object stops
        // here with IllegalStateException.
        val credentials = service.getAsJsonObject("credentials")
            ?: error("Missing server credentials")
        val baseUrl = repository.normalizeServerUrl(service.get("url").asString)
        // The kind string is upper-cased before the enum lookup, so "plex" matches PLEX; a name
        // with no matching constant makes valueOf throw IllegalArgumentException.
        val kind = HomeServerKind.valueOf(service.get("kind").asString.uppercase())
        val accountName = service.get("name")?.asString.orEmpty()

        // On the token path, serverName reuses accountName and userId is the only other credential
        // read.
        val baseConnection = credential(credentials, "token")
            .takeIf { it.isNotBlank() }
            ?.let {
                HomeServerConnection(
                    id = id,
                    baseUrl = baseUrl,
                    accountName = accountName,
                    serverName = accountName,
                    kind = kind,
                    userId = credential(credentials, "userId"),
                    accessToken = it,
                    updatedAt = System.currentTimeMillis()
                )
            }
            ?: if (kind == HomeServerKind.PLEX) {
                // Public info is fetched from baseUrl before the build, and copy puts this entry's
                // id on the resulting connection.
                repository.buildPlexConnection(
                    credential(credentials, "password"),
                    baseUrl,
                    credential(credentials, "username"),
                    repository.fetchPublicInfo(baseUrl),
                    accountName
                ).copy(id = id)
            } else {
                // A blank server name in the response falls back to the account name, so ""
                // becomes the JSON "name" value.
                val response = repository.authenticate(
                    baseUrl = baseUrl,
                    username = credential(credentials, "username"),
                    password = credential(credentials, "password")
                )
                HomeServerConnection(
                    id = id,
                    baseUrl = baseUrl,
                    accountName = accountName,
                    serverName = response.serverName.ifBlank { accountName },
                    kind = kind,
                    serverId = response.serverId,
                    userId = response.userId,
                    userName = response.userName,
                    accessToken = response.accessToken,
                    updatedAt = System.currentTimeMillis()
                )
            }

        // Every path is checked here, the token path included, and a failure throws
        // IllegalArgumentException.
        require(baseConnection.isUsable) { "Server credentials incomplete" }
        return repository.withInitialLibraries(baseConnection)
    }
}
