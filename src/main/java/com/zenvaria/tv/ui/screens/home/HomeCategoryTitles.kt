package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category

/** The row's title in the app's language for home's own rows; any other row keeps its title. */
@Composable
fun Category.localizedCategoryTitle(): String = when (id) {
    "continue_watching" -> stringResource(R.string.continue_watching)
    "favorite_tv" -> stringResource(R.string.home_favorite_tv)
    else -> title
}
