package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.skin.resolveAccentColor

/** The season's episodes beside the video; the one playing is marked, a tap plays another. */
@Composable
fun MobileEpisodesDrawer(
    episodes: List<Episode>,
    currentEpisodeNumber: Int?,
    onSelectEpisode: (Episode) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    MobileDrawer(stringResource(R.string.episodes), onClose, modifier) {
        LazyColumn {
            items(
                count = episodes.size,
                key = MobilePlayerPanelsMobileEpisodesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x1x0x1(
                    { _, ep -> "${(ep as Episode).seasonNumber}x${ep.episodeNumber}" }, episodes,
                ),
                contentType = MobilePlayerPanelsMobileEpisodesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x1x0x2(episodes),
            ) { index ->
                MobilePlayerPanelsMobileEpisodesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x1x0x3(
                    episodes, currentEpisodeNumber, onSelectEpisode, onClose,
                )(this, index)
            }
        }
    }
}

/** The title's sources beside the video; the one playing is marked, a tap switches to another. */
@Composable
fun MobileSourcesDrawer(
    streams: List<StreamSource>,
    selectedStream: StreamSource?,
    onSelectSource: (StreamSource) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    MobileDrawer(stringResource(R.string.sources), onClose, modifier) {
        LazyColumn {
            items(
                count = streams.size,
                key = MobilePlayerPanelsMobileSourcesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x3x0x1(
                    { index, stream -> "$index|${(stream as StreamSource).url}" }, streams,
                ),
                contentType = MobilePlayerPanelsMobileSourcesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x3x0x2(streams),
            ) { index ->
                MobilePlayerPanelsMobileSourcesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x3x0x3(
                    streams, selectedStream, onSelectSource, onClose,
                ).invoke(this, index)
            }
        }
    }
}

@Composable
private fun MobileDrawer(title: String, onClose: () -> Unit, modifier: Modifier, content: @Composable () -> Unit) {
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(340.dp)
            .background(Color.Black.copy(alpha = 0.9f))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = onClose) { Text(stringResource(R.string.close), color = Color.White) }
        }
        content()
    }
}

/** One episode: its number and name, the playing one in the accent colour. */
@Composable
fun EpisodeRow(episode: Episode, isCurrentPlaying: Boolean, onClick: () -> Unit) {
    val accent = resolveAccentColor(Color.White)
    Text(
        text = "${episode.episodeNumber}. ${episode.name}".trimEnd('.', ' '),
        color = if (isCurrentPlaying) accent else Color.White,
        fontWeight = if (isCurrentPlaying) FontWeight.Bold else FontWeight.Normal,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (isCurrentPlaying) Color.White.copy(alpha = 0.08f) else Color.Transparent, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    )
}

/** One source: its name with its quality and size, the playing one in the accent colour. */
@Composable
fun SourceRow(stream: StreamSource, isSelected: Boolean, onClick: () -> Unit) {
    val accent = resolveAccentColor(Color.White)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (isSelected) Color.White.copy(alpha = 0.08f) else Color.Transparent, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Text(stream.source.ifBlank { stream.addonId }, color = if (isSelected) accent else Color.White, maxLines = 2, overflow = TextOverflow.Ellipsis)
        val details = listOf(stream.quality, stream.size).filter { it.isNotBlank() }.joinToString(" · ")
        if (details.isNotEmpty()) Text(details, color = Color.White.copy(alpha = 0.6f))
    }
}
