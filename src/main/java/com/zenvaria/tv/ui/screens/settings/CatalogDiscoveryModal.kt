/*
 * Shows the add-catalog modal, which searches public lists and adds a found one as a catalog. The
 * text typed in the field stays local and reaches the view model's list search only when Search is
 * pressed. The modal draws whatever discovery state the view model's flow holds: a loading line
 * while a search runs, otherwise its message, then one row per found list. The addresses of
 * catalogs already added are normalized once into a set, so every found list is compared in the
 * same normalized form. Back and Close both call the dismiss callback, and the caller decides
 * whether the modal shows.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogDiscoveryResult
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.LocalDeviceType
import java.util.Locale

/** The add-catalog modal's list search: the lists found, whether a search runs, and its message. */
data class CatalogDiscoveryUiState(
    val results: List<CatalogDiscoveryResult> = emptyList(),
    val isSearching: Boolean = false,
    val message: SettingsMessage? = null
)

/**
 * A list address as discovery compares it: no scheme, no "www.", no query or trailing slash, in
 * lower case; "https://www.Trakt.tv/users/a/lists/b/" and "trakt.tv/users/a/lists/b" match.
 */
internal fun normalizeCatalogDiscoveryUrl(url: String): String =
    url.trim().lowercase(Locale.ROOT)
        .substringAfter("://")
        .removePrefix("www.")
        .substringBefore('?')
        .trimEnd('/')

/** Hands [item] to [onAddResult] unless its list is one of the catalogs already added. */
internal fun addResult(
    normalizedAddedCatalogUrls: Set<String>,
    onAddResult: (CatalogDiscoveryResult) -> Unit,
    item: CatalogDiscoveryResult
) {
    if (normalizeCatalogDiscoveryUrl(item.sourceUrl) !in normalizedAddedCatalogUrls) onAddResult(item)
}

/**
 * The add-catalog modal: a search of public Trakt and MDBList lists, each found list a row that
 * adds it as a catalog ([addedCatalogUrls] are the addresses of the catalogs already there).
 */
@Composable
internal fun CatalogDiscoveryModal(
    viewModel: SettingsViewModel,
    addedCatalogUrls: List<String>,
    onDismiss: () -> Unit
) {
    // Kept so the view model's message can be turned into text with its format arguments while
    // composing.
    val context = LocalContext.current
    // Passed on to each result row as its compact flag, which gives touch screens the tighter row
    // padding.
    val isCompact = LocalDeviceType.current.isTouchDevice
    // Each emission recomposes the modal, whether it changes the results, the searching flag or
    // the message. No search state is kept in this function.
    val state by viewModel.catalogDiscovery.collectAsState()
    // The query survives recomposition but not the modal closing. It is sent to the view model
    // only on Search, never on each keystroke.
    val query = remember { mutableStateOf("") }
    val normalizedAddedCatalogUrls = remember(addedCatalogUrls) { addedCatalogUrls.mapTo(HashSet(), ::normalizeCatalogDiscoveryUrl) }
    // Remembered per view model, so the rows receive the same lambda instance on every
    // recomposition instead of a new one each time.
    val onAddResult: (CatalogDiscoveryResult) -> Unit = remember(viewModel) { { viewModel.addDiscoveredCatalog(it) } }
    // Back only calls onDismiss. Nothing here clears the view model's results or message.
    BackHandler(onBack = onDismiss)
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)).padding(48.dp), contentAlignment = Alignment.Center) {
        Column(Modifier.width(640.dp).fillMaxHeight().background(BackgroundElevated, RoundedCornerShape(16.dp)).padding(24.dp)) {
            Text(stringResource(R.string.add_catalog), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Text(stringResource(R.string.add_catalog_desc), color = TextSecondary, style = ZenvariaTypography.caption)
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    label = { Text(stringResource(R.string.search)) },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // The field text is sent exactly as typed, including an empty string; nothing in
                // the modal trims or checks it first.
                TextButton(onClick = { viewModel.searchCatalogLists(query.value) }) { Text(stringResource(R.string.search)) }
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) }
            }
            Spacer(Modifier.height(8.dp))
            val message = state.message
            // The loading line takes precedence over any message. While isSearching is true, a
            // message left from an earlier search stays hidden.
            if (state.isSearching) Text(stringResource(R.string.loading), color = TextSecondary, style = ZenvariaTypography.body)
            else if (message != null) Text(message.text(context), color = TextSecondary, style = ZenvariaTypography.body)
            val results = state.results
            // The row builder receives the current results, the normalized set, the add callback
            // and the compact flag. The list then calls it with its item scope and an index for
            // each row.
            val row = SettingsScreenCatalogDiscoveryModalLambdaInlinedItemsIndexedClosure5x0x0x0x5x2x0x3(results, normalizedAddedCatalogUrls, onAddResult, isCompact)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Rows are keyed by sourceUrl, so the results must not repeat an address. Stable
                // keys also let a focused row keep its focus when rows above it change.
                items(
                    results.size,
                    key = SettingsScreenCatalogDiscoveryModalLambdaInlinedItemsIndexedClosure5x0x0x0x5x2x0x1({ _, item -> item.sourceUrl }, results),
                    contentType = SettingsScreenCatalogDiscoveryModalLambdaInlinedItemsIndexedClosure5x0x0x0x5x2x0x2(results)
                ) { index -> row(this, index) }
            }
        }
    }
}

/** A found list: its name, address, likes and size; OK or a tap adds it, unless it is already added. */
@Composable
internal fun CatalogDiscoveryResultRow(
    item: CatalogDiscoveryResult,
    alreadyAdded: Boolean,
    onAdd: () -> Unit,
    isCompact: Boolean
) {
    // Focus is tracked by hand because the row draws its own highlight: a darker background and
    // the accent border, shown only while it has D-pad focus.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Row(
        Modifier.fillMaxWidth()
            .background(if (focused.value) BackgroundDark else Color.Transparent, shape)
            .border(2.dp, if (focused.value) MaterialTheme.colorScheme.primary else Color.Transparent, shape)
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onAdd)
            .padding(horizontal = 16.dp, vertical = if (isCompact) 8.dp else 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            // A list with a blank title shows its raw address instead, so a row is never left
            // without a heading.
            Text(item.title.ifBlank { item.sourceUrl }, color = TextPrimary, style = ZenvariaTypography.body, maxLines = 1)
            Text(normalizeCatalogDiscoveryUrl(item.sourceUrl), color = TextSecondary, style = ZenvariaTypography.caption, maxLines = 1)
            // Each count is included only when the result carries it. listOfNotNull drops the
            // unknown one, leaving zero, one or two formatted strings.
            val counts = listOfNotNull(
                item.likes?.let { stringResource(R.string.settings_likes_count, it) },
                item.itemCount?.let { stringResource(R.string.settings_items_count, it) }
            )
            // Two counts are joined with a middle dot, one shows alone, and with none the caption
            // line is left out entirely.
            if (counts.isNotEmpty()) Text(counts.joinToString(" · "), color = TextSecondary, style = ZenvariaTypography.caption)
        }
        // The mark only labels the row. A click still calls onAdd, so any refusal of an already
        // added list has to happen in that callback.
        if (alreadyAdded) Text(stringResource(R.string.settings_added), color = TextSecondary, style = ZenvariaTypography.caption)
    }
}
