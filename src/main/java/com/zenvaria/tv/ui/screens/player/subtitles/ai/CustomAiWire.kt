/*
 * Turns a CustomAiConfig plus a system and user prompt into a JSON request body and header list
 * for one of three wire protocols, and parses that protocol's reply back into plain text.
 * buildBody shapes the body by protocol, then adds reasoning-control fields from thinkingOff, then
 * merges the user's extra body JSON last so those keys win. headers places user-supplied headers
 * after and over the protocol's auth headers. On the reply, extractText returns the assistant text
 * with think blocks stripped, while incompleteReason separately labels truncated or blocked
 * replies; both return null for unparseable bodies.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.ai

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the request body and headers for the three custom-endpoint wire
 * protocols, and extracts the text reply from each protocol's response shape.
 */
internal object CustomAiWire {

    /**
     * @param withThinkingControl include the config's "disable thinking"
     *   reasoning-control fields. Set false to send the body without them.
     */
    fun buildBody(
        c: CustomAiConfig,
        system: String,
        user: String,
        jsonMode: Boolean,
        withThinkingControl: Boolean = true,
    ): JSONObject {
        // The when has no else, so adding an AiProtocol value forces a new branch here and in
        // extractText, incompleteReason and thinkingOff.
        val body = when (c.protocol) {
            AiProtocol.OPENAI_CHAT -> JSONObject().apply {
                put("model", c.model)
                // When temperatureOrNull returns null the temperature key is left out of the body
                // entirely.
                c.temperatureOrNull()?.let { put("temperature", it.toDouble()) }
                // max_tokens is sent only when positive and not 4096: maxTokens 0 or 4096 omits
                // it, while 2000 sends 2000.
                if (c.maxTokens > 0 && c.maxTokens != 4096) {
                    put("max_tokens", c.maxTokens)
                }
                // Streaming is off so the reply arrives as a single JSON document that extractText
                // can parse.
                put("stream", false)
                put("messages", JSONArray().apply {
                    put(JSONObject().put("role", "system").put("content", system))
                    put(JSONObject().put("role", "user").put("content", user))
                })
            }
            AiProtocol.OPENAI_RESPONSES -> JSONObject().apply {
                put("model", c.model)
                put("instructions", system)
                put("input", user)
                c.temperatureOrNull()?.let { put("temperature", it.toDouble()) }
                // Unlike the chat branch, 4096 is not skipped here; any positive value goes out as
                // max_output_tokens.
                if (c.maxTokens > 0) put("max_output_tokens", c.maxTokens)
                put("store", false)
            }
            AiProtocol.ANTHROPIC -> JSONObject().apply {
                put("model", c.model)
                // This protocol always gets max_tokens: a non-positive config value falls back to
                // 4096, so 0 becomes 4096 and 8000 stays 8000.
                put("max_tokens", if (c.maxTokens > 0) c.maxTokens else 4096)
                // Temperature is clamped into 0..1 for this protocol, so a configured 1.5 is sent
                // as 1.0.
                c.temperatureOrNull()?.let { put("temperature", it.toDouble().coerceIn(0.0, 1.0)) }
                put("system", system)
                put("messages", JSONArray().apply {
                    put(JSONObject().put("role", "user").put("content", user))
                })
            }
        }
        // "Disable thinking" — add the provider-specific reasoning-control fields
        // derived from the endpoint + model; unrecognised endpoints get nothing.
        if (c.disableThinking && withThinkingControl) {
            // Pairs are put one at a time, so a later pair replaces any earlier entry with the
            // same key.
            for ((key, value) in thinkingOff(c)) {
                body.put(key, value)
            }
        }
        // User overrides — keys merge top-level (they can override anything here).
        mergeExtraBody(body, c.extraBody)
        return body
    }

    fun headers(c: CustomAiConfig): List<Pair<String, String>> {
        // A blank key counts as no key, so no auth header is added at all rather than an empty
        // one.
        val key = c.apiKey.takeIf { it.isNotBlank() }
        val protocolHeaders = when (c.protocol) {
            AiProtocol.ANTHROPIC -> buildList {
                if (key != null) add("x-api-key" to key)
                // The version header is added even when no key is configured.
                add("anthropic-version" to "2023-06-01")
            }
            else -> buildList {
                if (key != null) add("Authorization" to "Bearer $key")
            }
        }
        // Custom headers come last in the returned list, after the surviving protocol headers.
        val custom = c.headerPairs()
        // A user-specified header overrides a protocol adapter header of the same name.
        return protocolHeaders.filterNot { (name, _) ->
            custom.any { it.first.equals(name, ignoreCase = true) }
        } + custom
    }

    /** Pull the assistant text out of each protocol's response shape. */
    fun extractText(protocol: AiProtocol, body: String): String? {
        // Invalid JSON yields null instead of throwing, the same as in incompleteReason.
        val root = runCatching { JSONObject(body) }.getOrNull() ?: return null
        return when (protocol) {
            AiProtocol.OPENAI_CHAT -> {
                // Only the first choice is read; a missing choices array or message returns null.
                val message = root.optJSONArray("choices")
                    ?.optJSONObject(0)?.optJSONObject("message") ?: return null
                when (val content = message.opt("content")) {
                    is String -> content
                    // A multi-part content array: keep only the text parts, in order.
                    is JSONArray -> buildString {
                        for (i in 0 until content.length()) {
                            val part = content.optJSONObject(i) ?: continue
                            val type = part.optString("type")
                            // Parts with no type count as text, so
                            // [{text:"a"},{type:"image"},{type:"text",text:"b"}] yields "ab".
                            if (type == "text" || type == "output_text" || type.isEmpty()) {
                                append(part.optString("text"))
                            }
                        }
                    }
                    else -> null
                }?.let(::stripThinking)?.ifBlank { null }
            }
            AiProtocol.OPENAI_RESPONSES -> {
                // The top-level output_text shortcut is used when non-blank; otherwise the message
                // items in output are walked.
                root.optString("output_text").takeIf { it.isNotBlank() }?.let(::stripThinking)
                    ?: run {
                        val output = root.optJSONArray("output") ?: return null
                        buildString {
                            for (i in 0 until output.length()) {
                                val item = output.optJSONObject(i) ?: continue
                                // Items whose type isn't message are skipped, and text from
                                // several message items is concatenated in order.
                                if (item.optString("type") != "message") continue
                                val content = item.optJSONArray("content") ?: continue
                                for (j in 0 until content.length()) {
                                    val part = content.optJSONObject(j) ?: continue
                                    if (part.optString("type") == "output_text" || part.optString("type") == "text") {
                                        append(part.optString("text"))
                                    }
                                }
                            }
                        }.let(::stripThinking).ifBlank { null }
                    }
            }
            AiProtocol.ANTHROPIC -> {
                // A missing content array returns null; only text blocks contribute, other block
                // types are dropped.
                val blocks = root.optJSONArray("content") ?: return null
                buildString {
                    for (i in 0 until blocks.length()) {
                        val block = blocks.optJSONObject(i) ?: continue
                        if (block.optString("type") == "text") append(block.optString("text"))
                    }
                }.let(::stripThinking).ifBlank { null }
            }
        }
    }

    /**
     * Detect a structurally-valid but truncated/blocked response (max-tokens cap,
     * provider content-filter refusal). Returns a short cause label, or
     * `null` for a normal complete response.
     */
    fun incompleteReason(protocol: AiProtocol, body: String): String? {
        val root = runCatching { JSONObject(body) }.getOrNull() ?: return null
        return when (protocol) {
            AiProtocol.OPENAI_CHAT -> root.optJSONArray("choices")
                ?.optJSONObject(0)?.let { choice ->
                    when {
                        // Only the first choice's finish_reason is checked: length maps to
                        // MAX_TOKENS, content_filter to CONTENT_BLOCKED.
                        choice.optString("finish_reason") == "length" -> "MAX_TOKENS"
                        choice.optString("finish_reason") == "content_filter" -> "CONTENT_BLOCKED"
                        // A refusal counts only if non-blank and not the literal "null", which
                        // optString returns for a JSON null value.
                        choice.optJSONObject("message")?.optString("refusal")
                            ?.let { it.isNotBlank() && it != "null" } == true -> "CONTENT_BLOCKED"
                        else -> null
                    }
                }
            // Any status other than incomplete returns null; an incomplete reply is MAX_TOKENS
            // unless the reason is content_filter, including when incomplete_details is absent.
            AiProtocol.OPENAI_RESPONSES -> root.takeIf { it.optString("status") == "incomplete" }
                ?.let {
                    val reason = it.optJSONObject("incomplete_details")?.optString("reason")
                    if (reason == "content_filter") "CONTENT_BLOCKED" else "MAX_TOKENS"
                }
            // Stop reasons other than max_tokens and refusal, or a missing one, count as complete.
            AiProtocol.ANTHROPIC -> when (root.optString("stop_reason")) {
                "max_tokens" -> "MAX_TOKENS"
                "refusal" -> "CONTENT_BLOCKED"
                else -> null
            }
        }
    }

    /**
     * The pattern is non-greedy and dot-all, so each think pair is removed separately even across
     * newlines, while an unclosed opening tag is left in place.
     */
    fun stripThinking(text: String): String =
        text.replace(Regex("(?s)<think>.*?</think>"), "").trim()

    /**
     * The provider-specific reasoning-control fields that turn "thinking" off for the given
     * endpoint + model, or an empty list when the endpoint isn't recognised.
     */
    fun thinkingOff(c: CustomAiConfig): List<Pair<String, Any?>> {
        // Matching uses lowercase substrings of the whole base URL, not a parsed host, and
        // branches are tried top to bottom so the first match wins.
        val host = c.baseUrl.lowercase()
        val model = c.model.lowercase()
        return when (c.protocol) {
            AiProtocol.OPENAI_CHAT -> when {
                host.contains("api.deepseek.com") -> listOf("thinking" to JSONObject().put("type", "disabled"))
                host.contains("bigmodel.cn") || host.contains("z.ai") -> listOf("thinking" to JSONObject().put("type", "disabled"))
                host.contains("dashscope") || host.contains("siliconflow") || host.contains("modelscope") -> listOf("enable_thinking" to false)
                host.contains("openrouter.ai") -> listOf("reasoning" to JSONObject().put("enabled", false))
                // No fields are added when openAiEffort doesn't recognise the model.
                host.contains("api.openai.com") -> openAiEffort(model)?.let { listOf("reasoning_effort" to it) } ?: emptyList()
                host.contains("generativelanguage.googleapis.com") -> {
                    // Gemini: `none` for 2.5 models, `minimal` for the rest.
                    val effort = if ("2.5" in model) "none" else "minimal"
                    listOf("reasoning_effort" to effort)
                }
                // Groq: reasoning effort chosen per model.
                host.contains("groq.com") -> when {
                    "qwen" in model -> listOf("reasoning_effort" to "none")
                    "gpt-oss" in model -> listOf("reasoning_effort" to "low")
                    else -> emptyList()
                }
                // Other non-localhost endpoints serving a deepseek model get the same `thinking` field.
                "deepseek" in model && "localhost" !in host ->
                    listOf("thinking" to JSONObject().put("type", "disabled"))
                else -> emptyList()
            }
            // Any base URL containing deepseek gets the thinking object; all others use the nested
            // reasoning.effort form, so model o3-mini yields {"effort":"low"}.
            AiProtocol.OPENAI_RESPONSES -> when {
                "deepseek" in host -> listOf("thinking" to JSONObject().put("type", "disabled"))
                else -> openAiEffort(model)?.let { listOf("reasoning" to JSONObject().put("effort", it)) } ?: emptyList()
            }
            // Every config on this protocol gets thinking disabled, whatever the host or model.
            AiProtocol.ANTHROPIC -> listOf("thinking" to JSONObject().put("type", "disabled"))
        }
    }

    /** GPT-5.x takes `none`; other GPT-5s `minimal`; o-series `low`. */
    private fun openAiEffort(model: String): String? = when {
        // Order matters: "o" plus a digit is tried first, then "gpt-5." before the broader
        // "gpt-5", so gpt-5.1 gives none, gpt-5-mini minimal, o4-mini low and gpt-4o null.
        Regex("^o\\d").containsMatchIn(model) -> "low"
        model.startsWith("gpt-5.") -> "none"
        model.startsWith("gpt-5") -> "minimal"
        else -> null
    }

    /** Top-level merge of the user's extra body JSON into the request body. */
    fun mergeExtraBody(body: JSONObject, extra: String) {
        if (extra.isBlank()) return
        // Blank or unparseable extra JSON is ignored without error, leaving the body unchanged.
        val parsed = runCatching { JSONObject(extra) }.getOrNull() ?: return
        val keys = parsed.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Each value replaces the whole top-level entry, so a nested object such as messages
            // is replaced rather than merged.
            body.put(key, parsed.get(key))
        }
    }
}
