/*
 * Builds a Gemini request from a speech segment and turns the reply into timed subtitle cues.
 * requestBody wraps the segment's float PCM as base64 WAV, together with a system prompt and
 * earlier subtitles. parseResponse takes the non-thought text of the first candidate, parseLines
 * reads the lines and optional offsets from it, and timeLines turns them into LiveCue start and
 * end times in the segment's microsecond units. Each stage reports a failure as
 * LiveEngineResult.Failed with a short reason, and no state is kept between calls.
 */
package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.util.Base64
import com.zenvaria.tv.ui.screens.player.subtitles.BLOCKED_FINISH_REASONS
import com.zenvaria.tv.ui.screens.player.subtitles.extractJsonArray
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Gemini engine's pure core: the request body, the response parse, the error
 * classification, and the timing of reply lines within a speech segment.
 */
object GeminiLiveProtocol {

    /**
     * Spreads [lines] over [segment] by character count, or places a line at its own
     * startOffsetMs when given; starts never go backwards and stay inside the segment.
     */
    fun timeLines(
        lines: List<Pair<String, Long?>>,
        segment: SpeechSegment,
        rtl: Boolean,
    ): List<LiveCue> {
        if (lines.isEmpty()) return emptyList()
        // Segment length, forced to at least 1 so a zero-length segment still gives a positive
        // span to divide.
        val spans = (segment.endUs - segment.startUs).coerceAtLeast(1L)
        // At least 1, so lines that are all empty strings cannot cause a division by zero.
        val totalChars = lines.sumOf { it.first.length }.coerceAtLeast(1)
        var consumed = 0L
        var previous = segment.startUs
        // The fallback start is proportional to the characters before the line. For example, in a
        // 3,000,000 µs segment with lines of 10 and 20 chars, the second line starts 3,000,000 *
        // 10 / 30 = 1,000,000 after startUs.
        val starts = lines.map { line ->
            val start =
                segment.startUs + spans * consumed / totalChars
            consumed += line.first.length
            val offset = line.second
            // The model's offset is in milliseconds, so it is multiplied by 1000 to match the
            // microsecond segment times.
            val chosen = if (offset != null) offset * 1000 + segment.startUs else start
            // Clamping keeps starts non-decreasing and before endUs. An offset of 5000 ms in a 3 s
            // segment lands at endUs - 1.
            previous = chosen.coerceIn(previous, segment.endUs - 1)
            previous
        }
        return lines.mapIndexed { i, line ->
            val end = starts.getOrNull(i + 1)?.takeIf { it > starts[i] } ?: segment.endUs
            LiveCue(
                starts[i],
                end,
                line.first,
                rtl,
            )
        }
    }

    fun parseResponse(
        body: String,
        segment: SpeechSegment,
        rtl: Boolean,
    ): LiveEngineResult {
        // A body that is not a JSON object is reported as unreadable instead of throwing.
        val root = runCatching { JSONObject(body) }.getOrNull()
            ?: return LiveEngineResult.Failed("unreadable reply")
        val candidate = root.optJSONArray("candidates")?.optJSONObject(0)
        if (candidate == null) {
            // With no candidate at all, a non-blank promptFeedback.blockReason is what separates
            // "blocked" from "no candidates".
            val blocked = root.optJSONObject("promptFeedback")?.optString("blockReason")
            return LiveEngineResult.Failed(
                if (blocked.isNullOrBlank()) "no candidates" else "blocked",
            )
        }
        val parts = candidate.optJSONObject("content")?.optJSONArray("parts")
        val text = buildString {
            for (i in 0 until (parts?.length() ?: 0)) {
                val part = parts?.optJSONObject(i) ?: continue
                // Parts flagged as thought are skipped, so model reasoning never reaches the
                // subtitles.
                if (part.optBoolean("thought", false)) continue
                append(part.optString("text"))
            }
        }.trim()
        if (text.isBlank()) {
            val reason = candidate.optString("finishReason")
            // Empty text with a finishReason listed in BLOCKED_FINISH_REASONS counts as blocked.
            // Any other empty text is just an empty reply.
            return LiveEngineResult.Failed(if (reason in BLOCKED_FINISH_REASONS) "blocked" else "empty reply")
        }
        return parseLines(text, segment, rtl)
    }

    /**
     * Parse the model's reply text: a {"lines": [...]} object, or else the first JSON array
     * found in the text.
     */
    fun parseLines(
        text: String,
        segment: SpeechSegment,
        rtl: Boolean,
    ): LiveEngineResult {
        val root = runCatching { JSONObject(text.trim()) }.getOrNull()
        // The {"lines": …} object is tried first. A reply that is not such an object, or lacks
        // "lines", falls back to the first JSON array found anywhere in the text.
        val array = root?.optJSONArray("lines")
            ?: extractJsonArray(text)
            ?: return LiveEngineResult.Failed("malformed reply")
        // sourceLanguage is read only from the object form, and a blank value becomes null.
        val sourceLanguage = root?.optString("sourceLanguage")?.takeIf { it.isNotBlank() }
        val lines = buildList {
            for (i in 0 until array.length()) {
                when (val item = array.opt(i)) {
                    is JSONObject -> {
                        val lineText = cleanLine(item.optString("text"))
                        // An absent, negative or non-numeric startOffsetMs becomes null, so
                        // timeLines places that line by character count instead.
                        val offset = item.takeIf { it.has("startOffsetMs") }
                            ?.optLong("startOffsetMs", -1L)
                            ?.takeIf { it >= 0 }
                        if (lineText.isNotEmpty()) add(Pair(lineText, offset))
                    }
                    is String -> cleanLine(item).takeIf { it.isNotEmpty() }
                        ?.let { add(Pair(it, null)) }
                }
            }
        }
        return LiveEngineResult.Cues(timeLines(lines, segment, rtl), sourceLanguage)
    }

    /**
     * Newlines and runs of whitespace collapse to single spaces, so each cue is one line of text.
     */
    private fun cleanLine(text: String): String =
        text.replace('\n', ' ').replace(Regex("\\s+"), " ").trim()

    /** A 401/403, or a 400 whose body names an invalid API key, means the key was rejected. */
    fun isInvalidKey(code: Int, body: String): Boolean =
        code == 401 || code == 403 ||
            (code == 400 && (body.contains("API_KEY_INVALID") || body.contains("API key not valid")))

    fun requestBody(
        segment: SpeechSegment,
        context: List<String>,
        targetLanguageName: String,
    ): String {
        // NO_WRAP keeps the base64 free of line breaks inside the JSON string.
        val audioBase64 = Base64.encodeToString(wav16kMono(segment.pcm16k), Base64.NO_WRAP)
        return JSONObject().apply {
            put(
                "system_instruction",
                JSONObject().put("parts", JSONArray().put(JSONObject().put("text", systemPrompt(targetLanguageName)))),
            )
            put(
                "contents",
                JSONArray().put(
                    JSONObject().put("parts", JSONArray()
                        .put(JSONObject().put("inline_data", JSONObject()
                            .put("mime_type", "audio/wav")
                            .put("data", audioBase64)))
                        .put(JSONObject().put("text", buildString {
                            // Earlier subtitles go before the instruction, so the model sees them
                            // as context.
                            if (context.isNotEmpty()) {
                                append("Previous subtitles, for context only (do not repeat them):\n")
                                for (c in context) append("- ").append(c).append('\n')
                            }
                            append("Subtitle this audio in ").append(targetLanguageName).append('.')
                        })))),
            )
            put(
                "generationConfig",
                JSONObject()
                    .put("temperature", 0.2)
                    .put("responseMimeType", "application/json")
                    .put("thinkingConfig", JSONObject().put("thinkingLevel", "minimal")),
            )
            put("safetySettings", JSONArray().apply {
                for (category in listOf(
                    "HARM_CATEGORY_HARASSMENT", "HARM_CATEGORY_HATE_SPEECH",
                    "HARM_CATEGORY_SEXUALLY_EXPLICIT", "HARM_CATEGORY_DANGEROUS_CONTENT",
                )) put(JSONObject().put("category", category).put("threshold", "BLOCK_NONE"))
            })
        }.toString()
    }

    /**
     * The reply shape shown at the end of the prompt uses exactly the keys parseLines reads:
     * lines, text, startOffsetMs and sourceLanguage.
     */
    fun systemPrompt(targetLanguageName: String): String = """
        You write live TV subtitles. The audio is a few seconds of a TV broadcast.
        Transcribe what is said and translate it into $targetLanguageName. If the speech is
        already in $targetLanguageName, return the transcription.
        Write natural, idiomatic $targetLanguageName as a professional subtitler would: short
        lines, correct grammatical gender, keep names as they are spoken.
        Split the text into subtitle lines of at most about 42 characters, in spoken order.
        For each line give startOffsetMs, the time from the start of the audio when it begins.
        If there is no intelligible speech (music, noise), return an empty "lines" array.
        Never describe sounds, never add notes or explanations.
        Reply with JSON only:
        {"lines":[{"text":"...","startOffsetMs":0}],"sourceLanguage":"en"}
    """.trimIndent()

    /** PCM-16 mono at 16 kHz in a RIFF/WAVE container, for the inline audio part. */
    fun wav16kMono(pcm: FloatArray): ByteArray {
        // Two bytes per 16-bit sample.
        val dataBytes = pcm.size * 2
        val out = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size counts everything after its first 8 bytes: 44 - 8 + dataBytes. For 16000
        // samples that is 36 + 32000 = 32036.
        out.put("RIFF".toByteArray()).putInt(36 + dataBytes).put("WAVE".toByteArray())
        // This is a 16-byte fmt chunk describing PCM format 1 with 1 channel at 16000 Hz. Byte
        // rate is 16000 * 2 = 32000 and block align is 2 bytes of 16 bits.
        out.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(16000).putInt(32000).putShort(2).putShort(16)
        out.put("data".toByteArray()).putInt(dataBytes)
        for (s in pcm) {
            // Samples are clamped to [-1, 1] and scaled by 32767. toInt truncates, so 0.5 becomes
            // 16383.
            out.putShort((s.coerceIn(-1f, 1f) * Short.MAX_VALUE).toInt().toShort())
        }
        // The buffer was allocated at exactly header plus data size, so the backing array is the
        // whole file.
        return out.array()
    }
}
