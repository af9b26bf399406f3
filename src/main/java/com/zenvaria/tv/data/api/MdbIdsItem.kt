package com.zenvaria.tv.data.api

/**
 * One title of an MDBList watched body, given by its ids.
 */
data class MdbIdsItem(
    val ids: MdbIds
)
