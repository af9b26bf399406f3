package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream

/** One playable stop of an addon source row: the addon event and a stream it resolved to. */
internal data class SportsAddonSourceStop(
    val event: SportsAddonEvent,
    val stream: SportsAddonStream,
)
