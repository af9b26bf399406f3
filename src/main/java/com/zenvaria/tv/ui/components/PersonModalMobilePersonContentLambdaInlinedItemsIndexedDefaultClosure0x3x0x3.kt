/*
 * Draws one cell of a lazy list of media items: a 110 dp wide clickable column that holds a
 * rounded poster box with the title beneath it. The item at the given index supplies the image,
 * the title and the click target. A click passes the item's media type and id to onMediaClick
 * through a MobilePersonItemClick wrapper.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary

class PersonModalMobilePersonContentLambdaInlinedItemsIndexedDefaultClosure0x3x0x3(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaType, Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val mediaItem = items[index]
        // Remembering on both the callback and the item keeps the same click object across
        // recompositions and builds a new one only when either of them changes.
        val onClick = remember(onMediaClick, mediaItem) { MobilePersonItemClick(onMediaClick, mediaItem) }
        Column(
            modifier = Modifier.width(110.dp).clickable(onClick = onClick),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Aspect ratio 0.6666667 makes the box 1.5 times as tall as it is wide, so at 110 dp
            // wide it is about 165 dp high, and the elevated background shows where the image
            // leaves gaps.
            Box(
                modifier = Modifier.fillMaxWidth().aspectRatio(0.6666667f).clip(RoundedCornerShape(8.dp)).background(BackgroundElevated),
                contentAlignment = Alignment.TopStart,
            ) {
                // Crop scaling fills the whole box and cuts off edges of images that don't match
                // its 2:3 shape, while the title serves as the accessibility description.
                AsyncImage(
                    model = mediaItem.image,
                    contentDescription = mediaItem.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            Spacer(Modifier.height(6.dp))
            // Titles longer than two lines end in an ellipsis, which caps the text height under
            // each poster.
            Text(
                text = mediaItem.title,
                color = TextPrimary,
                style = ZenvariaTypography.caption.copy(fontSize = 12.sp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
