package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import java.util.Locale
import java.util.regex.Pattern

/**
 * Subtitle language with an OPTIONAL Chinese script, so Simplified (zh-Hans)
 * can be told apart from Traditional (zh-Hant).
 *
 * Non-Chinese languages normally have `script == null`. `base` is a
 * primary-language subtag such as "en" or "zh".
 *
 * [parse] normalises the many identifier variants (ISO 639-1/2, English names,
 * `zh-CN`/`cmn`/`chi`/`zho`, `simplified`/`简体`/`chs`/…) into this canonical form.
 */
data class SubtitleLanguage(
    val base: String,
    val script: String? = null
) {

    val displayName: String
        get() = when {
            // The script only affects the name for Chinese. A non-Chinese language that carries a
            // script still shows just its base name.
            base == "zh" && script == HANS -> "Chinese (Simplified)"
            base == "zh" && script == HANT -> "Chinese (Traditional)"
            else -> NAMES[base] ?: Locale.forLanguageTag(base)
                .getDisplayLanguage(Locale.ENGLISH).ifBlank { base }
        }

    /**
     * The name localized to the device's LOCALE. A non-Chinese device gets the
     * English [displayName]; a Chinese device gets native names such as
     * 简体中文/繁體中文, written in the device's own script. Falls back to
     * [displayName] when the locale has no name for this base.
     */
    val localName: String
        get() {
            val locale = Locale.getDefault()
            // Only Chinese-language devices get native names. Every other device gets the English
            // display name.
            if (locale.language != "zh") return displayName
            val simplified = !BilingualStrings.isTraditional(locale)
            return when {
                // These names are written in the device's own script, whatever script the subtitle
                // language uses. A Traditional device shows "簡體中文" for Simplified.
                base == "zh" && script == HANS -> if (simplified) "简体中文" else "簡體中文"
                base == "zh" && script == HANT -> if (simplified) "繁体中文" else "繁體中文"
                base == "zh" -> "中文"
                else -> Locale.forLanguageTag(base).getDisplayLanguage(locale).ifBlank { displayName }
            }
        }

    /** Full BCP-47 tag, e.g. "en", "zh-Hans". */
    val tag: String get() = if (script != null) "$base-$script" else base

    val isChinese: Boolean get() = base == "zh"

    /** Name given to the translator so it writes the script the user expects. */
    val translationTargetName: String
        get() = when {
            base == "zh" && script == HANS -> "Simplified Chinese"
            base == "zh" && script == HANT -> "Traditional Chinese"
            else -> displayName
        }

    companion object {
        const val HANS = "Hans"
        const val HANT = "Hant"
        const val AUTO = "auto"

        val SIMPLIFIED_CHINESE = SubtitleLanguage("zh", HANS)
        val TRADITIONAL_CHINESE = SubtitleLanguage("zh", HANT)
        val ENGLISH = SubtitleLanguage("en")

        private val NAMES = mapOf(
            "en" to "English", "ja" to "Japanese", "ko" to "Korean",
            "fr" to "French", "de" to "German", "es" to "Spanish",
            "it" to "Italian", "pt" to "Portuguese", "ru" to "Russian",
            "ar" to "Arabic", "hi" to "Hindi", "th" to "Thai",
            "vi" to "Vietnamese", "id" to "Indonesian", "ms" to "Malay",
            "nl" to "Dutch", "sv" to "Swedish", "no" to "Norwegian",
            "da" to "Danish", "fi" to "Finnish", "pl" to "Polish",
            "tr" to "Turkish", "he" to "Hebrew", "uk" to "Ukrainian",
            "cs" to "Czech", "el" to "Greek", "hu" to "Hungarian",
            "ro" to "Romanian", "fa" to "Persian", "zh" to "Chinese",
            "yue" to "Cantonese", "tl" to "Filipino", "bg" to "Bulgarian",
            "hr" to "Croatian", "sr" to "Serbian", "sk" to "Slovak",
            "sl" to "Slovenian", "et" to "Estonian", "lv" to "Latvian",
            "lt" to "Lithuanian", "is" to "Icelandic", "ca" to "Catalan",
            "eu" to "Basque", "gl" to "Galician", "bn" to "Bengali",
            "ta" to "Tamil", "te" to "Telugu", "ur" to "Urdu"
        )

        // ISO 639-2 / names / other codes → canonical ISO 639-1. "yue" has no -1.
        private val ALIASES = buildMap<String, String> {
            // Later calls overwrite earlier entries for the same key, so each alias must appear
            // only once.
            fun alias(code: String, vararg aliases: String) = aliases.forEach { put(it, code) }
            alias("en", "eng", "english")
            alias("zh", "chi", "zho", "chinese", "cmn", "mandarin")
            // "yue" maps to itself so that the three-letter code skips the two-letter path and
            // reaches the Cantonese handling in parse.
            alias("yue", "yue", "cantonese")
            alias("ja", "jpn", "japanese", "jp")
            alias("ko", "kor", "korean")
            alias("fr", "fre", "fra", "french")
            alias("de", "ger", "deu", "german")
            alias("es", "spa", "spanish", "castilian")
            alias("it", "ita", "italian")
            alias("pt", "por", "portuguese")
            alias("ru", "rus", "russian")
            alias("ar", "ara", "arabic")
            alias("hi", "hin", "hindi")
            alias("th", "tha", "thai")
            alias("vi", "vie", "vietnamese")
            alias("id", "ind", "indonesian")
            alias("ms", "may", "msa", "malay")
            alias("nl", "dut", "nld", "dutch")
            alias("sv", "swe", "swedish")
            alias("no", "nor", "nob", "nno", "nb", "nn", "norwegian")
            alias("da", "dan", "danish")
            alias("fi", "fin", "finnish")
            alias("pl", "pol", "polish")
            alias("tr", "tur", "turkish")
            alias("he", "heb", "iw", "hebrew")   // iw = legacy Java code for Hebrew
            alias("uk", "ukr", "ukrainian")
            alias("cs", "cze", "ces", "czech")
            alias("el", "gre", "ell", "greek")
            alias("hu", "hun", "hungarian")
            alias("ro", "rum", "ron", "romanian")
            alias("fa", "per", "fas", "persian", "farsi")
            alias("tl", "tgl", "fil", "filipino", "tagalog")
            alias("bg", "bul", "bulgarian")
            alias("hr", "hrv", "croatian")
            alias("sr", "srp", "serbian")
            alias("sk", "slo", "slk", "slovak")
            alias("sl", "slv", "slovenian")
            alias("et", "est", "estonian")
            alias("lv", "lav", "latvian")
            alias("lt", "lit", "lithuanian")
            alias("is", "ice", "isl", "icelandic")
            alias("ca", "cat", "catalan")
            alias("bn", "ben", "bengali")
            alias("ta", "tam", "tamil")
            alias("te", "tel", "telugu")
            alias("ur", "urd", "urdu")
        }

        /**
         * Regions that decide a script when no hans/hant subtag is present.
         */
        private val SIMPLIFIED_REGIONS = setOf("cn", "sg", "my")
        private val TRADITIONAL_REGIONS = setOf("tw", "hk", "mo")

        /** Simplified-only script markers looked for in labels and filenames. */
        private val SIMPLIFIED_HINTS = listOf(
            "simplified", "简体", "简中", "簡體", "簡体", "簡中", "简", "chs",
            "zh-hans", "zh_hans", "hans", "gb", "mainland", "zh-cn", "zh_cn"
        )

        /** Traditional-only script markers looked for in labels and filenames. */
        private val TRADITIONAL_HINTS = listOf(
            "traditional", "繁體", "繁体", "繁中", "繁",
            "cht", "zh-hant", "zh_hant", "hant", "big5", "taiwan",
            "hong kong", "zh-tw", "zh_tw", "zh-hk"
        )

        // Picker shows English + the two zh variants first, then the other languages.
        val PICKER_OPTIONS: List<SubtitleLanguage> = listOf(
            ENGLISH, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE,
            SubtitleLanguage("ja"), SubtitleLanguage("ko"), SubtitleLanguage("es"),
            SubtitleLanguage("fr"), SubtitleLanguage("de"), SubtitleLanguage("it"),
            SubtitleLanguage("pt"), SubtitleLanguage("ru"), SubtitleLanguage("ar"),
            SubtitleLanguage("th"), SubtitleLanguage("vi"), SubtitleLanguage("id"),
            SubtitleLanguage("ms"), SubtitleLanguage("hi"), SubtitleLanguage("tr"),
            SubtitleLanguage("nl"), SubtitleLanguage("pl"), SubtitleLanguage("sv"),
            SubtitleLanguage("he")
        )

        /**
         * Default secondary language: the device's OWN language, preserving script
         * for Chinese — a Chinese locale without a script resolves to Traditional or
         * Simplified depending on the locale. Falls back to English when the device
         * language can't be parsed or isn't a known language.
         */
        fun defaultSecondary(locale: Locale = Locale.getDefault()): SubtitleLanguage {
            // The full tag, such as "zh-Hant-TW", keeps the script. The bare language is only
            // tried when the full tag does not parse.
            val parsed = parse(locale.toLanguageTag()) ?: parse(locale.language)
            // Two-letter codes parse without validation, so the base must be either a named
            // language or an ISO language known to Locale. Anything else falls back to English.
            val lang = parsed?.takeIf { it.base in NAMES || it.base in Locale.getISOLanguages() }
            return when {
                lang == null -> ENGLISH
                // A device tag with no script or region, such as plain "zh", leaves the script
                // open. The locale decides it through BilingualStrings.
                lang.isChinese && lang.script == null ->
                    if (BilingualStrings.isTraditional(locale)) TRADITIONAL_CHINESE else SIMPLIFIED_CHINESE
                else -> lang
            }
        }

        /** BCP-47 tag of [defaultSecondary]. */
        fun defaultSecondaryTag(locale: Locale = Locale.getDefault()): String = defaultSecondary(locale).tag

        /**
         * The (base,script) of a track. The language tag is preferred and the label
         * is the fallback; for Chinese without a script, the label's script hint and
         * then the label's parsed script fill it in.
         */
        fun ofTrack(languageTag: String?, label: String?): SubtitleLanguage? {
            val direct = parse(languageTag)
            val fromLabel = parse(label)
            // The language tag is preferred over the label. The label's parse is only used when
            // the tag is missing or unparseable.
            val base = direct ?: fromLabel ?: return null
            // Only Chinese without a known script needs a hint.
            if (!base.isChinese || base.script != null) return base
            // Script hint precedence: markers in the label first, then the label's parsed script.
            val hint = scriptHint(label)
                ?: fromLabel?.takeIf { it.isChinese }?.script
            // Without a hint, the result stays script-less, so matching reports AMBIGUOUS_SCRIPT
            // instead of guessing.
            return if (hint != null) base.copy(script = hint) else base
        }

        /**
         * Parse any language identifier into a [SubtitleLanguage], or null if it
         * is empty/unknown/"und". Accepts ISO 639-1/2, full names, "中文",
         * and BCP-47 tags (incl. zh-Hans/zh-Hant/zh-CN/zh-TW). A Chinese
         * identifier with no script marker is left `script = null`.
         */
        fun parse(raw: String?): SubtitleLanguage? {
            // Underscores become hyphens so that "zh_TW" is parsed like "zh-tw".
            val norm = raw?.trim()?.lowercase(Locale.ROOT)?.replace('_', '-') ?: return null
            // Placeholder codes such as "und", "off" and "auto" mean that no language is set. They
            // return null instead of an unknown base.
            if (norm.isEmpty() || norm in setOf("und", "mul", "zxx", "mis", "unknown", "auto", "none", "off")) return null

            // Names and the chs/cht shorthands are checked before splitting on '-', since "chinese
            // (simplified)" and "中文" are not valid subtags and would otherwise fail the alias
            // lookup.
            val isChinese = norm.startsWith("chinese") || norm.contains("中文") ||
                    norm == "chs" || norm == "cht" || norm.endsWith(" chinese")
            if (isChinese) return SubtitleLanguage("zh", scriptHint(norm))

            val subtags = norm.split('-').filter { it.isNotEmpty() }
            if (subtags.isEmpty()) return null
            val first = subtags[0]
            var base: String
            // Any two-letter code is accepted as-is without checking it against known languages.
            // Only the legacy iw/nb/nn forms and two-letter ALIASES entries are remapped. Longer
            // codes must be in ALIASES or parsing fails.
            if (first.length == 2 && first.all { it in 'a'..'z' }) {
                base = when (first) { "iw" -> "he"; "nb", "nn" -> "no"; else -> ALIASES[first] ?: first }
            } else {
                // The whole string is tried as a fallback so that multi-word names are looked up
                // before giving up.
                base = ALIASES[first] ?: ALIASES[norm] ?: return null
            }

            // An explicit hans/hant subtag sets the script; otherwise a region that
            // only exists on Simplified-writing locales (cn/sg/my) or Traditional-only
            // ones (tw/hk/mo) decides it, if nothing decided it before.
            var regionScript: String? = null
            if (base == "zh" || base == "yue") {
                // An explicit hans/hant subtag always wins, even when it comes after a region.
                // "zh-tw-hans" gives Hans. A region only fills a script that is still unset, so
                // the first region seen decides it.
                for (r in subtags.drop(1)) when (r) {
                    "hans" -> regionScript = HANS
                    "hant" -> regionScript = HANT
                    else -> if (regionScript == null && r in SIMPLIFIED_REGIONS) regionScript = HANS
                        else if (regionScript == null && r in TRADITIONAL_REGIONS) regionScript = HANT
                }
            }
            // Cantonese is folded into Chinese, and Traditional is the default when nothing else
            // decides the script. "yue-cn" gives zh-Hans, and "yue" gives zh-Hant.
            if (base == "yue") return SubtitleLanguage("zh", regionScript ?: HANT)
            return SubtitleLanguage(base, regionScript)
        }

        /**
         * Script hint from a subtitle LABEL/FILENAME. Non-ASCII markers match as
         * plain substrings; Latin markers only match when not surrounded by
         * other Latin letters. When both Simplified and Traditional markers
         * appear, or neither does, the result is null.
         */
        fun scriptHint(text: String?): String? {
            text ?: return null
            val lower = text.lowercase(Locale.ROOT)
            // Both lists are checked in full so that a label carrying both scripts, such as
            // "简繁双语", gives null rather than whichever marker is seen first.
            val simplified = SIMPLIFIED_HINTS.any { hintMatches(it, lower) }
            val traditional = TRADITIONAL_HINTS.any { hintMatches(it, lower) }
            return when {
                simplified && !traditional -> HANS
                traditional && !simplified -> HANT
                else -> null
            }
        }

        private fun hintMatches(hint: String, lower: String): Boolean {
            // Markers holding any non-ASCII character, such as 简体 or 繁, match as plain substrings,
            // because Chinese text has no word boundaries.
            if (hint.any { it.code > 127 }) return hint in lower
            // Latin markers must not touch other letters. "gb" matches "movie.gb.srt" but not
            // "rugby", and "hans" does not match "johansson". Digits and punctuation count as
            // boundaries.
            val pattern = "(^|[^a-z])" + Pattern.quote(hint) + "([^a-z]|$)"
            return pattern.toRegex().containsMatchIn(lower)
        }
    }
}
