/*
 * Thin wrapper over android.util.Log. d, w and e pass straight through, while recordException and
 * breadcrumb write under their own fixed tags so those entries can be filtered apart.
 */
package com.zenvaria.tv.util

import android.util.Log

/**
 * The app's logger over [android.util.Log]. Exceptions and breadcrumbs worth a crash report go
 * through [recordException] and [breadcrumb], which log them with their context.
 */
object AppLogger {
    private const val EXCEPTION_TAG = "AppException"
    private const val BREADCRUMB_TAG = "AppBreadcrumb"

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun w(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable == null) Log.w(tag, message) else Log.w(tag, message, throwable)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable == null) Log.e(tag, message) else Log.e(tag, message, throwable)
    }

    /** Logs [throwable] with its diagnostic [context] as "key=value" pairs, sorted by key. */
    fun recordException(throwable: Throwable, context: Map<String, String> = emptyMap()) {
        // E.g. {screen=home, id=7} logs "id=7 screen=home"; an empty map logs the exception's
        // simple class name instead.
        val details = context.entries
            .sortedBy { it.key }
            .joinToString(" ") { (key, value) -> "$key=$value" }
        Log.e(EXCEPTION_TAG, details.ifEmpty { throwable.javaClass.simpleName }, throwable)
    }

    /**
     * Logs a short event under [category]; [level] is "debug", "info", "warning" or "error",
     * anything else counts as "info".
     */
    fun breadcrumb(category: String, message: String, level: String = "info") {
        // The level is matched after lower-casing, so "WARNING" and "warning" give the same
        // priority.
        val priority = when (level.lowercase()) {
            "debug" -> Log.DEBUG
            "warning" -> Log.WARN
            "error" -> Log.ERROR
            else -> Log.INFO
        }
        Log.println(priority, BREADCRUMB_TAG, "[$category] $message")
    }
}
