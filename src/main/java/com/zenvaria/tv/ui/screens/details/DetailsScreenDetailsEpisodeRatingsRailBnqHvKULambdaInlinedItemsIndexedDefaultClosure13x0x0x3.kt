/*
 * Draws one 48 by 48 dp tile of an episode ratings rail. The background and text colours are
 * picked from the parsed rating, and an episode label sits centred above the formatted rating.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.ui.skin.ArvioSkin

class DetailsScreenDetailsEpisodeRatingsRailBnqHvKULambdaInlinedItemsIndexedDefaultClosure13x0x0x3(
    private val items: List<Episode>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val episode = items[index]
        // A rating that does not parse as a float becomes 0f, and both colour helpers then receive
        // 0f. For example, "7.4" gives 7.4f.
        val rating = episode.imdbRating.toFloatOrNull() ?: 0f
        val ratingColor = getEpisodeRatingColor(rating)
        val contentColor = getEpisodeRatingTextColor(rating)
        // The shown text is built from the raw string rather than the parsed float, so it does not
        // depend on the 0f fallback above.
        val text = formatEpisodeRating(episode.imdbRating)
        Box(
            modifier = Modifier
                .size(48.dp, 48.dp)
                .background(ratingColor),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // Episode label, such as "E5" for episodeNumber 5, drawn in 10 sp normal weight
                // with the content colour's alpha set to 0.8, over the bold 14 sp rating.
                Text(
                    text = "E${episode.episodeNumber}",
                    color = contentColor.copy(alpha = 0.8f),
                    style = ArvioSkin.typography.body.copy(fontSize = 10.sp, fontWeight = FontWeight.Normal)
                )
                Text(
                    text = text,
                    color = contentColor,
                    style = ArvioSkin.typography.body.copy(fontSize = 14.sp, fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}
