/*
 * Draws a rank badge with rounded bottom corners only, so it looks like a tab hanging under the
 * card's top edge. Focus swaps the background and text colours, and the backdrop flag picks the
 * larger padding and font.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/**
 * The rank of a card in a Top 10 row ([rank], from 1), hanging from the card's top edge; light
 * while the card is [focused], larger on a wide ([backdrop]) card than on a poster.
 */
@Composable
fun TopRankRibbon(rank: Int, focused: Boolean, backdrop: Boolean, modifier: Modifier = Modifier) {
    // A wide card gets 10dp by 4dp of padding and a poster 7dp by 2dp. When unfocused, the
    // background is black at 75% opacity.
    Box(
        modifier = modifier
            .background(
                if (focused) Color.White else Color.Black.copy(alpha = 0.75f),
                RoundedCornerShape(bottomStart = 6.dp, bottomEnd = 6.dp)
            )
            .padding(horizontal = if (backdrop) 10.dp else 7.dp, vertical = if (backdrop) 4.dp else 2.dp),
        contentAlignment = Alignment.Center
    ) {
        // The number is 20sp on a wide card and 15sp on a poster. The text colour is always the
        // opposite of the background.
        Text(
            text = rank.toString(),
            color = if (focused) Color.Black else Color.White,
            fontSize = if (backdrop) 20.sp else 15.sp,
            fontWeight = FontWeight.Black
        )
    }
}
