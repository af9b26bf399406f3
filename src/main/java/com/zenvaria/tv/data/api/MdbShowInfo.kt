/*
 * Holds a show's title, year and ids, each null unless given.
 */
package com.zenvaria.tv.data.api

data class MdbShowInfo(
    val title: String? = null,
    val year: Int? = null,
    val ids: MdbIds? = null,
)
