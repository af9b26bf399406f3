/*
 * Renders the item at a given index of a lazy list as a 128 dp wide clickable card showing a
 * track's cover, title and artist. The item is cast to MusicTrack, so every index it is invoked
 * with must hold a MusicTrack. Clicking hands the whole tracks list and this same index to
 * viewModel.play. Cover, title and artist are stacked top to bottom and aligned to the start edge.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.music.MusicTrack


class MusicExtrasJumpBackInRowLambdaInlinedItemsIndexedDefaultClosure0x0x3(private val items: List<Any>, private val viewModel: MusicActions, private val tracks: List<MusicTrack>) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the item is not a MusicTrack, and get throws for an index outside
        // items.
        val track: MusicTrack = items.get(index) as MusicTrack
        // The click lambda captures index, so play receives the item's position in items as the
        // position within tracks.
        Column(
            cardStyle(Modifier.width(128.dp), 10f)
                .clickable(onClick = { viewModel.play(tracks, index) }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // aspectRatio(1f) makes the cover as tall as it is wide, with 10 dp rounded corners
            // and the MusicNote icon passed alongside the URL.
            Cover(
                track.coverUrl,
                Modifier.fillMaxWidth().aspectRatio(1f),
                RoundedCornerShape(10.dp),
                Icons.Default.MusicNote,
            )
            // Title and artist are each limited to one line and end in an ellipsis, so long text
            // never wraps.
            Text(
                track.title,
                Modifier.padding(top = 8.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                track.artist,
                color = Faint,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
