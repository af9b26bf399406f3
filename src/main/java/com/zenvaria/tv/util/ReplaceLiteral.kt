package com.zenvaria.tv.util

/** Replaces every match of [regex] with [replacement] taken literally ("$" and "\" have no meaning). */
fun String.replaceLiteral(regex: Regex, replacement: String): String =
    regex.replace(this, Regex.escapeReplacement(replacement))
