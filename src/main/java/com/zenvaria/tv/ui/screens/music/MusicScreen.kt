package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zenvaria.tv.music.MusicTrack

/** The music screens' panel colour, under cards, the player and the queue. */
internal val Surface = Color(0xFF141414)

/** Secondary text: artists, counts, hints. */
internal val Muted = Color.White.copy(alpha = 0.6f)

/** Tertiary text and idle icons. */
internal val Faint = Color.White.copy(alpha = 0.38f)

/** Text and icon colour that reads on [background]: black on light colours, white on dark ones. */
internal fun contentOn(background: Color): Color =
    if (background.luminance() > 0.5f) Color.Black else Color.White

/** A cover image in [shape], or [fallback] on the panel colour while there is none. */
@Composable
internal fun Cover(url: String?, modifier: Modifier, shape: Shape, fallback: ImageVector) {
    Box(modifier.clip(shape).background(Surface), contentAlignment = Alignment.Center) {
        Icon(fallback, contentDescription = null, tint = Faint, modifier = Modifier.fillMaxSize(0.4f))
        if (!url.isNullOrBlank()) {
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/** A track with its cover, title and artist; a click plays it. */
@Composable
internal fun TrackRow(track: MusicTrack, actions: MusicActions) {
    Row(
        Modifier
            .width(280.dp)
            .tvFocusRing(RoundedCornerShape(8.dp))
            .clickable { actions.play(listOf(track)) }
            .padding(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Cover(track.coverUrl, Modifier.size(44.dp), RoundedCornerShape(6.dp), Icons.Default.MusicNote)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(track.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(track.artist, color = Muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
