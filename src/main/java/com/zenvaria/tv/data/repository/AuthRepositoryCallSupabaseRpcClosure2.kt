/*
 * Calls a named Supabase PostgREST RPC function with the signed-in session's token and returns the
 * response text, throwing on a failed status. The CoroutineScope argument is never used.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.Constants
import io.github.jan.supabase.gotrue.user.UserSession
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class AuthRepositoryCallSupabaseRpcClosure2(
    private val functionName: String,
    private val session: UserSession,
    private val body: String,
    private val repository: AuthRepository
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        // Both keys are sent: apikey carries the project anon key and the bearer token is the
        // session's access token.
        val request = Request.Builder()
            .url("${Constants.SUPABASE_URL}/rest/v1/rpc/$functionName")
            .addHeader("apikey", Constants.SUPABASE_ANON_KEY)
            .addHeader("Authorization", "Bearer ${session.accessToken}")
            .addHeader("Cache-Control", "no-cache, no-store")
            .method("POST", body.toRequestBody(repository.jsonMediaType))
            .build()
        return repository.okHttpClient.newCall(request).execute().use { response ->
            val responseText = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // The message starts with functionName and the status code, so failures from
                // different RPCs can be told apart.
                error("$functionName failed (${response.code}): ${responseText.safePostgrestError()}")
            }
            responseText
        }
    }
}
