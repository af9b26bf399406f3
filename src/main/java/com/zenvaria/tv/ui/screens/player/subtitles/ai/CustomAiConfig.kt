package com.zenvaria.tv.ui.screens.player.subtitles.ai

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * User-defined AI provider. Fully off unless [enabled] and the endpoint is [isComplete].
 */
data class CustomAiConfig(
    val id: String = "",
    val name: String = "",
    val enabled: Boolean = false,
    val protocol: AiProtocol = AiProtocol.OPENAI_CHAT,
    val baseUrl: String = "",
    val apiKey: String = "",
    val model: String = "",
    val temperature: String = "",
    val extraHeaders: String = "",
    val maxTokens: Int = 4096,
    val disableThinking: Boolean = true,
    val extraBody: String = "",
) {
    /** The name, falling back to the model, then "AI". */
    val displayName: String
        get() = name.ifBlank { model.ifBlank { "AI" } }

    /** Complete and switched on. */
    val isActive: Boolean
        get() = enabled && isComplete

    /**
     * True when the endpoint has everything needed to make a request: a usable
     * base URL, a model, and a key — except local endpoints, where a key is optional.
     */
    val isComplete: Boolean
        get() {
            // An empty result means the base URL did not parse as an http or https URL.
            if (endpointUrl().isEmpty()) return false
            if (model.isBlank()) return false
            return apiKey.isNotBlank() || isLocalUrl(baseUrl)
        }

    /**
     * The URL a request is sent to. The user may paste either a base URL or the
     * full endpoint, so a path already ending in a known suffix gets no suffix added.
     */
    fun endpointUrl(): String = resolveEndpoint(baseUrl, protocol)

    /** Extra headers as (name, value) pairs, one per "Name: Value" line with a non-empty name. */
    fun headerPairs(): List<Pair<String, String>> = extraHeaders.lines().mapNotNull { line ->
        val colon = line.indexOf(':')
        // A colon at index 0 or no colon at all skips the line. Only the first colon splits, so
        // "X-A: b:c" gives ("X-A", "b:c").
        if (colon <= 0) null
        else line.substring(0, colon).trim().takeIf { it.isNotEmpty() }
            ?.let { it to line.substring(colon + 1).trim() }
    }

    /** [temperature] as a Double, or null for "use the default". */
    fun temperatureOrNull(): Double? =
        temperature.trim().takeIf { it.isNotEmpty() }?.toDoubleOrNull()

    companion object {
        /** Loopback or private-network IPv4 hosts, where a key is not required. */
        fun isLocalUrl(url: String): Boolean {
            // An unparseable URL counts as not local, so it then needs a key.
            val host = url.toHttpUrlOrNull()?.host ?: return false
            if (host == "localhost" || host == "::1") return true
            val parts = host.split('.')
            // Only dotted-quad IPv4 goes on to the private-range checks. Other hostnames stop
            // here.
            if (parts.size != 4 || parts.any { it.toIntOrNull()?.let { v -> v in 0..255 } != true }) return false
            return parts[0] in listOf("10", "127") ||
                host.startsWith("192.168.") ||
                (parts[0] == "172" && parts[1].toInt() in 16..31)
        }

        fun resolveEndpoint(baseUrl: String, protocol: AiProtocol): String {
            val url = baseUrl.toHttpUrlOrNull() ?: return ""
            val path = url.encodedPath.trimEnd('/')
            return if (AiProtocol.entries.any { path.endsWith(it.endpointSuffix) }) url.newBuilder().encodedPath(path).build().toString()
            else url.newBuilder().encodedPath(path + protocol.endpointSuffix).build().toString()
        }
    }
}
