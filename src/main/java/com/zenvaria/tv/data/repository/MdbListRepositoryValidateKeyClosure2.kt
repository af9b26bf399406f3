package com.zenvaria.tv.data.repository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

/**
 * Checks a personal API key by fetching the MDBList user; true when a
 * username comes back.
 */
internal class MdbListRepositoryValidateKeyClosure2(
    private val key: String,
    private val repository: MdbListRepository
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Surrounding whitespace is dropped before checking, so a blank key fails without any
        // network call.
        val clean = key.trim()
        if (clean.isEmpty()) return false
        return try {
            repository.api.getUser(null, clean).username != null
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            false
        }
    }
}
