/*
 * Hands out avatar background colours by index from a fixed palette of eight.
 */
package com.zenvaria.tv.data.model

/** The avatar background colours a profile can pick, as ARGB. */
object ProfileColors {
    /**
     * Order matters because getByIndex uses index.mod(8): index 9 gives the second colour and -1
     * gives the last.
     */
    private val colors = listOf(
        0xFFE53935L,
        0xFF1E88E5L,
        0xFF43A047L,
        0xFFFB8C00L,
        0xFF8E24AAL,
        0xFF00ACC1L,
        0xFFFDD835L,
        0xFF6D4C41L
    )

    /** The colour at [index]; an index past the end wraps around. */
    fun getByIndex(index: Int): Long = colors[index.mod(colors.size)]
}
