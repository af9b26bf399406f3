package com.zenvaria.tv.data.api

/**
 * Answer to an MDBList list add/remove: what was added, what was already there and what was
 * removed. A block the service leaves out is null.
 */
data class MdbListModifyResponse(
    val added: MdbCounts? = null,
    val existing: MdbCounts? = null,
    val removed: MdbCounts? = null
)
