/*
 * Rewrites TMDB image URLs to ask for a smaller rendition that still fills the slot it is drawn
 * into. forSlot finds the size segment after the image path, picks a width from the list for the
 * artwork kind and splices it into the URL. cardArtworkKind tells callers which kind a card's
 * chosen image is, so that forSlot uses the right list.
 */
package com.zenvaria.tv.util

/**
 * Picks the smallest TMDB image size that still covers a slot, so cards and backdrops don't
 * download the original file.
 */
object TmdbImageSizing {

    enum class Kind { POSTER, BACKDROP }

    private const val TMDB_IMAGE_PATH = "image.tmdb.org/t/p/"
    private val POSTER_WIDTHS = listOf(92, 154, 185, 342, 500, 780)
    private val BACKDROP_WIDTHS = listOf(300, 780, 1280)

    /**
     * Rewrites the size segment of a TMDB image URL ("…/t/p/<size>/<file>") to the smallest
     * width of [kind] that covers [widthPx], or to the height needed by [heightPx] at the
     * kind's aspect ratio, whichever is larger; "original" when no listed size is large
     * enough. Other URLs come back unchanged.
     */
    fun forSlot(rawUrl: String, widthPx: Int, heightPx: Int, kind: Kind): String {
        val start = rawUrl.indexOf(TMDB_IMAGE_PATH)
        if (start < 0) return rawUrl
        val sizeStart = start + TMDB_IMAGE_PATH.length
        // With no slash after the size there is no file part, so the URL is left as it is rather
        // than rewritten.
        val sizeEnd = rawUrl.indexOf('/', sizeStart)
        if (sizeEnd < 0) return rawUrl
        val widths = if (kind == Kind.POSTER) POSTER_WIDTHS else BACKDROP_WIDTHS
        // Posters are 2:3 and backdrops 16:9, so a tall slot may need a wider file than its width.
        val widthForHeight = if (kind == Kind.POSTER) heightPx * 2 / 3 else heightPx * 16 / 9
        // Example: a poster slot 200 px wide and 450 px tall needs max(200, 300) = 300 and gets
        // w342. A backdrop needing 1400 gets "original".
        val needed = maxOf(widthPx, widthForHeight)
        val size = widths.firstOrNull { it >= needed }?.let { "w$it" } ?: "original"
        return rawUrl.substring(0, sizeStart) + size + rawUrl.substring(sizeEnd)
    }

    /** [Kind.BACKDROP] when a backdrop is preferred and [raw] is that backdrop; else [Kind.POSTER]. */
    fun cardArtworkKind(raw: String, backdrop: String?, preferBackdrop: Boolean): Kind =
        if (preferBackdrop && backdrop != null && raw == backdrop) Kind.BACKDROP else Kind.POSTER
}
