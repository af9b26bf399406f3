/*
 * Caches one regex per attribute name, matching name="value" or name='value' at a word boundary
 * and capturing the value.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

internal object HomeServerXmlRegexCache {
    private val regexCache = ConcurrentHashMap<String, Regex>()

    fun getRegex(name: String): Regex {
        return regexCache.getOrPut(name) {
            Regex("""\b${Pattern.quote(name)}=["']([^"']*)["']""")
        }
    }
}
