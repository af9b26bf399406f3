package com.zenvaria.tv.data.model

/**
 * Guide slice of one channel: the programme on air, the next two, further upcoming ones and
 * recently ended ones (for catch-up).
 */
data class IptvNowNext(
    val now: IptvProgram? = null,
    val next: IptvProgram? = null,
    val later: IptvProgram? = null,
    val upcoming: List<IptvProgram> = emptyList(),
    val recent: List<IptvProgram> = emptyList()
)
