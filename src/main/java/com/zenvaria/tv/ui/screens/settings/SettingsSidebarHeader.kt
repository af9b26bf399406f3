/*
 * Draws the settings sidebar title and, when an update version is given, a green caption under it
 * that names that version.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextPrimary

@Composable
internal fun SettingsSidebarHeader(updateVersion: String?) {
    // The title's bottom padding drops from 14dp to 4dp when the caption follows, so the caption
    // sits close to the title.
    Text(
        text = stringResource(R.string.settings),
        modifier = Modifier.padding(start = 8.dp).padding(bottom = if (updateVersion == null) 14.dp else 4.dp),
        color = TextPrimary,
        style = ZenvariaTypography.cardTitle.copy(fontSize = 19.sp)
    )
    if (updateVersion != null) {
        // The caption carries its own 12dp bottom padding to space it from the content below.
        Text(stringResource(R.string.settings_sidebar_update_available, updateVersion), Modifier.padding(start = 8.dp, end = 4.dp, bottom = 12.dp), Color(0xFF34D399), style = ZenvariaTypography.caption)
    }
}
