/*
 * Pairs an enriched channel with a program as one value.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvProgram

data class ProgramActionData(
    val channel: EnrichedChannel,
    val program: IptvProgram
)
