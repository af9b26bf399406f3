package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.scale
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.util.LocalDeviceType
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * The search screen, on [com.zenvaria.tv.navigation.Screen.Search]: the query field, the results
 * of a query (titles first, then people and the YouTube row), and with no query the discover rows
 * for the chosen type. A title opens its details through [onNavigateToDetails].
 */
@Composable
fun SearchScreen(
    viewModel: SearchViewModel = hiltViewModel(),
    currentProfile: Profile? = null,
    onNavigateToDetails: (MediaType, Int) -> Unit = { _, _ -> },
    onBack: () -> Unit = {}
) {
    val uiState by viewModel.uiState.collectAsState()
    val isKids = currentProfile?.isKids == true
    val isTouchDevice = LocalDeviceType.current.isTouchDevice

    // The discover rows load once; a type change reloads them through the view model.
    LaunchedEffect(Unit) {
        if (uiState.discoverCategories.isEmpty()) viewModel.loadDiscoverRows()
    }

    // A query shows its titles as a grid, then the YouTube and people rows; no query shows the discover rows.
    val gridItems: List<MediaItem> = if (uiState.query.isBlank()) emptyList() else uiState.results
    val rows: List<Category> = if (uiState.query.isBlank()) {
        uiState.discoverCategories
    } else {
        listOfNotNull(youTubeSearchCategory(uiState, enabled = true, isKids = isKids, showWhileLoading = false)) +
            uiState.personResults
    }
    val logos = if (uiState.query.isBlank()) uiState.discoverLogoUrls else uiState.cardLogoUrls

    Column(modifier = Modifier.fillMaxSize().background(BackgroundDark).padding(top = 32.dp)) {
        Box(modifier = Modifier.padding(horizontal = 48.dp)) {
            ComposableSingletonsSearchScreenKt.lambdaSearchTitle()
        }
        Spacer(Modifier.height(8.dp))
        BasicTextField(
            value = uiState.query,
            onValueChange = viewModel::updateQuery,
            singleLine = true,
            textStyle = ZenvariaTypography.heroDescription.copy(color = TextPrimary),
            cursorBrush = SolidColor(Pink),
            modifier = Modifier
                .padding(horizontal = 48.dp)
                .fillMaxWidth()
                .background(BackgroundElevated, RoundedCornerShape(8.dp))
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .testTag("search-input")
        )
        Spacer(Modifier.height(16.dp))
        if (uiState.query.isBlank()) {
            // Read on each state change: a search that found something has just put its query first.
            val recent = viewModel.recentSearches
            if (recent.isNotEmpty()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(horizontal = 48.dp)) {
                    items(recent.size, key = { recent[it] }) { index ->
                        RecentSearchRowRecentSearchRowLambdaInlinedItemsIndexedClosure2x0x3(
                            recent, isTouchDevice, viewModel::updateQuery, false, -1
                        )(this, index)
                    }
                }
                Spacer(Modifier.height(12.dp))
            }
            DiscoverTypeRow(uiState.selectedType, viewModel::selectType)
            Spacer(Modifier.height(16.dp))
        }
        val openItem: (MediaItem) -> Unit = { item ->
            when {
                item.isYouTubeSearchAction() -> viewModel.searchYouTube()
                item.isYouTubeVideo() -> Unit
                else -> onNavigateToDetails(item.mediaType, item.id)
            }
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(GRID_COLUMNS),
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            contentPadding = PaddingValues(start = 48.dp, end = 48.dp, bottom = 48.dp)
        ) {
            items(gridItems, key = { "${it.mediaType}_${it.id}" }) { item ->
                SearchCard(item, logos["${item.mediaType}_${item.id}"], Modifier.fillMaxWidth(), openItem)
            }
            if (uiState.isLoading || (uiState.query.isBlank() && uiState.isDiscoverLoading)) {
                item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsSearchScreenKt.lambdaLoadingItem)
            }
            rows.forEach { row ->
                item(key = row.id, span = { GridItemSpan(maxLineSpan) }) { SearchRow(row, logos, openItem) }
            }
        }
    }
}

@Composable
private fun DiscoverTypeRow(selected: DiscoverType, onSelect: (DiscoverType) -> Unit) {
    Row(modifier = Modifier.padding(horizontal = 48.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        DiscoverType.entries.forEach { type ->
            val label = stringResource(
                when (type) {
                    DiscoverType.ALL -> R.string.search_filter_all
                    DiscoverType.MOVIES -> R.string.movies
                    DiscoverType.TV_SHOWS -> R.string.tv_shows
                    DiscoverType.ANIME -> R.string.search_filter_anime
                }
            )
            Text(
                text = label,
                color = if (type == selected) BackgroundDark else TextPrimary,
                style = ZenvariaTypography.button,
                modifier = Modifier
                    .background(if (type == selected) TextPrimary else BackgroundElevated, RoundedCornerShape(16.dp))
                    .clickable { onSelect(type) }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }
}

@Composable
private fun SearchRow(row: Category, logos: Map<String, String>, onClick: (MediaItem) -> Unit) {
    Column {
        Text(
            text = row.title,
            color = TextPrimary,
            style = ZenvariaTypography.sectionTitle,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(row.items, key = { "${it.mediaType}_${it.id}" }) { item ->
                SearchCard(item, logos["${item.mediaType}_${item.id}"], Modifier.width(140.dp), onClick)
            }
        }
    }
}

@Composable
private fun SearchCard(item: MediaItem, logoUrl: String?, modifier: Modifier, onClick: (MediaItem) -> Unit) {
    Column(modifier = modifier.clickable { onClick(item) }) {
        AsyncImage(
            model = item.image.ifBlank { null },
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).background(BackgroundElevated, RoundedCornerShape(6.dp))
        )
        if (logoUrl != null) {
            AsyncImage(model = logoUrl, contentDescription = null, modifier = Modifier.height(24.dp).padding(top = 4.dp))
        }
        Text(text = item.title, color = TextPrimary, style = ZenvariaTypography.cardTitle, maxLines = 2)
        if (item.subtitle.isNotBlank() || item.year.isNotBlank()) {
            Text(text = item.subtitle.ifBlank { item.year }, color = TextSecondary, style = ZenvariaTypography.caption, maxLines = 1)
        }
    }
}

/** A chip is drawn selected only with D-pad focus on its row, at its own index; touch has no focus to draw. */
internal fun painted(isTouchDevice: Boolean, isRowFocused: Boolean, focusedIndex: Int, index: Int): Boolean =
    !isTouchDevice && isRowFocused && focusedIndex == index

/** A rounded chip; it grows a little while pressed unless [disablePressScale]. */
@Composable
internal fun ChipBox(
    selected: Boolean,
    disablePressScale: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    content: @Composable () -> Unit
) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val scale = if (pressed && !disablePressScale) 1.05f else 1f
    Box(
        modifier = modifier
            .scale(scale)
            .background(if (selected) Pink else BackgroundElevated, RoundedCornerShape(16.dp))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) { content() }
}

@Composable
internal fun ChipText(text: String) {
    Text(text = text, color = TextPrimary, style = ZenvariaTypography.label, maxLines = 1)
}

/** Title cards per line of the results grid. */
private const val GRID_COLUMNS = 6
