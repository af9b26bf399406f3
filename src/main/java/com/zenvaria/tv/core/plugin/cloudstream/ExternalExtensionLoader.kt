package com.zenvaria.tv.core.plugin.cloudstream

import android.app.Activity
import android.content.Context

import com.lagradost.cloudstream3.plugins.BasePlugin

private const val TAG = "ExtExtensionLoader"

private const val MAX_DEX_SIZE = 10L * 1024 * 1024

/**
 * Treats an instance as a plugin if it extends [BasePlugin] or exposes a `load` method
 * or `getRegisteredMainAPIs`.
 */
internal fun looksLikePlugin(instance: Any): Boolean {
    if (instance is BasePlugin) return true
    val cls = instance.javaClass
    // getMethod finds only public methods, declared or inherited; the overloads are tried in order
    // Context, Activity, then no-argument, and a miss on all three gives false.
    val hasBase = try {
        cls.getMethod("load", Context::class.java) != null
    } catch (_: NoSuchMethodException) {
        try {
            cls.getMethod("load", Activity::class.java) != null
        } catch (_: NoSuchMethodException) {
            try { cls.getMethod("load") != null } catch (_: NoSuchMethodException) { false }
        }
    }
    // A plugin with no load method still counts if it publicly exposes getRegisteredMainAPIs.
    val hasApis = try {
        cls.getMethod("getRegisteredMainAPIs") != null
    } catch (_: NoSuchMethodException) {
        false
    }
    return hasBase || hasApis
}
