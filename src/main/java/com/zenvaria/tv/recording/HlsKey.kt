package com.zenvaria.tv.recording

/** HLS media-segment encryption (#EXT-X-KEY). */
data class HlsKey(
    /** Key method, e.g. NONE or AES-128. */
    val method: String,
    val uri: String?,
    /** Explicit 16-byte IV from the playlist; null = derive from the enclosing media sequence. */
    val iv: ByteArray?
) {
    val isNone get() = method.equals("NONE", ignoreCase = true)
    val isAes128 get() = method.equals("AES-128", ignoreCase = true)

    /**
     * Data-class equality would compare the IV arrays by reference, so two keys parsed from
     * identical tags would differ; IVs are compared by content instead.
     */
    override fun equals(other: Any?): Boolean = other is HlsKey && method == other.method &&
            uri == other.uri && ((iv == null && other.iv == null) ||
            (iv != null && other.iv != null && iv.contentEquals(other.iv)))

    /**
     * Kept consistent with equals: the IV contributes its content hash, so equal keys hash alike.
     */
    override fun hashCode(): Int {
        var result = method.hashCode()
        result = 31 * result + (uri?.hashCode() ?: 0)
        result = 31 * result + (iv?.contentHashCode() ?: 0)
        return result
    }
}
