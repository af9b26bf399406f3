/*
 * Five origin tags for preview images; the enum carries no behavior.
 */
package com.zenvaria.tv.ui.screens.player.preview

enum class SeekPreviewOrigin {
    PROVIDER,
    DECODER,
    RENDERED,
    MEMORY,
    DISK
}
