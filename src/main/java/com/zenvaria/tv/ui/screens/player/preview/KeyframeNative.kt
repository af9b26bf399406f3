/*
 * Binds the JNI functions of the native keyframe decoder. Loading happens once, in the object's
 * initializer, so ensureLoaded, with its empty body, only forces that first touch and lets a
 * failure surface early.
 */
package com.zenvaria.tv.ui.screens.player.preview

/**
 * The native keyframe decoder used by [KeyframeWorkerService] in its own process.
 *
 * The library is loaded when the object is first touched; where it cannot be loaded every call
 * fails with a [LinkageError], which the service answers as "not ready" or "no frame".
 */
internal object KeyframeNative {
    /**
     * A failed load throws from the initializer, which leaves the object unusable for the rest of
     * the process.
     */
    init {
        System.loadLibrary("keyframe")
    }

    /** Loads the native library; throws when it is not available. */
    fun ensureLoaded() = Unit

    /**
     * Decodes the keyframe nearest [positionMs] of the media at the loopback [url] ([sizeBytes]
     * long) for request [generation]; null when none could be decoded.
     */
    external fun frame(url: String, positionMs: Long, generation: Long, sizeBytes: Long, paused: Boolean): KeyframeResult?

    /** Interrupts native work of older requests than [generation] (a negative id interrupts that one). */
    external fun interrupt(generation: Long)

    /** Releases the native decoder state. */
    external fun close()
}
