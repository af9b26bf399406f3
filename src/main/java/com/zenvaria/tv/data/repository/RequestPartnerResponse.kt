/*
 * Posts a JSON payload with a bearer token to the backend's partner endpoint and parses the reply
 * as a JSON object, reading at most 1 MiB of the body.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun PartnerDeliveryRepository.requestPartnerResponse(
    token: String,
    payload: JsonObject
): JsonObject {
    val body = payload.toString().toRequestBody("application/json".toMediaType())
    val request = Request.Builder()
        .url("${backendUrl()}/partner-api")
        .header("Authorization", "Bearer $token")
        .header("Cache-Control", "no-store")
        .post(body)
        .build()
    return http.newCall(request).execute().use { response ->
        if (response.code == 401 || response.code == 403) mutableState.value = null
        if (!response.isSuccessful) error("Partner service unavailable (${response.code})")
        val responseBody = response.body ?: throw IllegalStateException("Empty delivery")
        if (responseBody.contentLength() > 1_048_576L) throw IllegalArgumentException("Delivery too large")
        val source = responseBody.source()
        // The declared length can be unknown, so up to one byte past the cap is buffered; a
        // 1,048,577-byte body then fails the check below.
        source.request(1_048_577L)
        if (source.buffer.size > 1_048_576L) throw IllegalArgumentException("Delivery too large")
        JsonParser.parseString(source.readUtf8()).asJsonObject
    }
}
