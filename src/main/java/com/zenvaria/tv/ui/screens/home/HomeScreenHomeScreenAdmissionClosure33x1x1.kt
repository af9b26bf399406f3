package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.ResolvedIptvChannelPolicy

/** Resolves the IPTV preview policy for the active hero item. */
internal class HomeScreenHomeScreenAdmissionClosure33x1x1(
    private val viewModel: HomeViewModel,
    private val heroIptvItem: MediaItem
) : suspend () -> ResolvedIptvChannelPolicy {
    /**
     * The policy is always resolved by heroIptvItem's id and is looked up again on each call.
     */
    override suspend fun invoke(): ResolvedIptvChannelPolicy = viewModel.iptvPreviewPolicy(heroIptvItem.id)
}
