/*
 * Draws one lazy-list row for the item at index p2: a full-width clickable row holding an icon and
 * a column with the target's name and detail. The item is cast to CastTarget, so every item
 * reached here must be one or the cast throws. Clicks go to a CastClickAction, which decides
 * whether to cast and then calls onDismiss.
 */
package com.zenvaria.tv.cast

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CastDeviceChooserCastDeviceChooserDialogLambdaInlinedItemsDefaultClosure12x0x1x0x4(
    private val items: List<Any?>,
    private val canCast: () -> Boolean,
    private val castManager: CastManager,
    private val onDismiss: () -> Unit,
    private val context: Context,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // p2 indexes items; p1 is the item scope, passed on to the click action.
        val target = items.get(p2) as CastTarget
        // padding follows clickable in the modifier chain, so the 20 dp and 12 dp insets are part
        // of the touch area.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick =
                        remember(canCast, castManager, onDismiss, target, p1, context) {
                            // remember is keyed on all six constructor arguments, so a
                            // recomposition with the same inputs reuses one handler instead of
                            // building a new one.
                            CastClickAction(
                                canCast,
                                castManager,
                                onDismiss,
                                target,
                                p1,
                                context,
                            )
                        },
                ).padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement =
                Arrangement.spacedBy(14.dp),
            verticalAlignment =
                Alignment.CenterVertically,
        ) {
            // Google targets get the cast icon; any other target gets the TV icon.
            Icon(
                imageVector =
                    if (target is CastTarget.Google) {
                        Icons.Filled.Cast
                    } else {
                        Icons.Filled.Tv
                    },
                contentDescription = null,
                modifier =
                    Modifier
                        .size(24.dp),
                tint = Color.White,
            )
            // weight(1f) gives the column the width left after the 24 dp icon and 14 dp gap, so
            // the text has a bounded width to fit within.
            androidx.compose.foundation.layout.Column(
                modifier =
                    Modifier
                        .weight(1f),
                verticalArrangement =
                    Arrangement.Top,
                horizontalAlignment =
                    Alignment.Start,
            ) {
                // Name and detail each stay on one line, ending in an ellipsis when too long.
                Text(
                    text = target.name,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = target.detail,
                    color =
                        Color.White
                            .copy(alpha = 0.55f),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
