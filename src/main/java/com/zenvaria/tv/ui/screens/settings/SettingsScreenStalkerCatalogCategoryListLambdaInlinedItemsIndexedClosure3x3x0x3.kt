/*
 * Renders one focusable row of the TV category list. The row shows the category title, a caption
 * saying whether the category is skipped or searched, and an action chip. It works out focus by
 * shifting the local index by firstCategoryIndex and comparing the result with focusedIndex, which
 * is shared across all settings slots. The skipped state depends only on whether the category id
 * is in hiddenForPortal. The same flag picks both the caption text and the chip icon.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.StalkerApi
import com.zenvaria.tv.ui.components.settingsFocusOutline
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

class SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x3x0x3(
    private val items: List<StalkerApi.StalkerCategory>,
    private val firstCategoryIndex: Int,
    private val focusedIndex: Int,
    private val hiddenForPortal: HashSet<String>,
    private val onToggleCategory: (String) -> Unit
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Position of this row among all focusable settings slots
        val absoluteIndex = index + firstCategoryIndex
        // Example: with firstCategoryIndex 5, the row at index 2 has absoluteIndex 7 and is drawn
        // as focused only when focusedIndex is 7.
        val focused = focusedIndex == absoluteIndex
        val skipped = hiddenForPortal.contains(category.id)

        // The modifier order matters. The outline is drawn over the transparent rounded
        // background, and clickable comes before padding, so the padded 16 by 14 dp area also
        // takes clicks.
        Row(
            modifier = Modifier
                .settingsFocusSlot(absoluteIndex)
                .fillMaxWidth()
                .background(Color.Transparent, RoundedCornerShape(12.dp))
                .settingsFocusOutline(focused, 12.dp)
                .clickable(
                    onClick = remember(onToggleCategory, category) {
                        // The row's click handler is remembered against onToggleCategory and this
                        // category, so it survives recomposition until either one changes.
                        SettingsScreenStalkerCatalogCategoryListClosure2x4x1x3x1x1(onToggleCategory, category)
                    }
                )
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = {
                Column(
                    modifier = Modifier.weight(1f),
                    content = {
                        Text(
                            text = category.title,
                            style = ZenvariaTypography.body,
                            color = if (focused) TextPrimary else TextSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = stringResource(
                                if (skipped) {
                                    // The skipped caption is used when the category id is in
                                    // hiddenForPortal. The searched caption is used in every other
                                    // case.
                                    R.string.settings_iptv_catalog_skipped
                                } else {
                                    R.string.settings_iptv_catalog_searched
                                }
                            ),
                            style = ZenvariaTypography.caption,
                            color = TextSecondary.copy(alpha = 0.7f),
                        )
                    },
                )
                CatalogActionChip(
                    if (skipped) Icons.Default.VisibilityOff else Icons.Default.Check,
                    focused,
                    onClick = remember(onToggleCategory, category) {
                        // The chip gets its own remembered handler, built from the same callback
                        // and category as the row click. This means clicking the chip does not
                        // depend on the row's handler.
                        SettingsScreenStalkerCatalogCategoryListClosure2x4x1x3x2x2x1(onToggleCategory, category)
                    },
                )
            },
        )
    }

}
