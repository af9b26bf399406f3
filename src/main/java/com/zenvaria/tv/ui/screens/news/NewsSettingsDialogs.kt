/*
 * Shows one of two news settings pickers, topics or sources, for the active dialog value, and
 * replaces both with an add-feed text modal while that modal is open. The host reads selection and
 * state from the settings model and sends toggles, removals and new feed URLs back to it. The
 * topic picker toggles single topics, or passes null for the catch-all choice. The source picker
 * filters presets by country, by the current selection or across all countries, and turns each row
 * click into a toggle, or a removal for custom feeds. The public helpers at the end turn country
 * codes, topics and selections into display strings.
 */
package com.zenvaria.tv.ui.screens.news

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.news.NewsProvider
import com.zenvaria.tv.data.news.NewsProviders
import com.zenvaria.tv.data.news.NewsSourceSelection
import com.zenvaria.tv.data.news.NewsTopic
import com.zenvaria.tv.ui.components.TextInputModal
import com.zenvaria.tv.ui.screens.watchlist.OledControl
import com.zenvaria.tv.ui.skin.resolveAccentColor
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Shared card for both pickers. It is at most 620dp wide and 92% of the available width, and with
 * wide set it also fills 90% of the height so a long list has room. The content lambda runs in
 * ColumnScope, which lets callers give children a weight inside this column.
 */
@Composable
private fun NewsDialogFrame(
    title: String,
    subtitle: String,
    testTag: String,
    wide: Boolean,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .widthIn(max = 620.dp)
            .fillMaxWidth(0.92f)
            .then(if (wide) Modifier.fillMaxHeight(0.9f) else Modifier)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF141414))
            .padding(22.dp)
            .testTag(testTag)
    ) {
        Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(subtitle, color = Color.LightGray, fontSize = 13.sp)
        Spacer(Modifier.height(14.dp))
        content()
    }
}

/**
 * Composes at most one dialog: the add-feed modal while it is open, otherwise the picker named by
 * activeDialog, and nothing for null or any other value.
 */
@Composable
fun NewsSettingsDialogHost(
    activeDialog: NewsSettingsDialog?,
    model: NewsSettingsViewModel,
    onClose: () -> Unit
) {
    // Both flows are collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state.
    val selection by model.selection.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Saveable, so an open add-feed modal survives activity recreation; this flag lives in the
    // host, not in the model.
    var showAddFeed by rememberSaveable { mutableStateOf(false) }

    if (showAddFeed) {
        Dialog(
            onDismissRequest = { showAddFeed = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // A blank URL closes the modal without calling the model; any other text goes to
                // addCustomProvider. The sources dialog then shows progress and failure from
                // state.isProbingFeed and state.customFeedError.
                TextInputModal(
                    visible = true,
                    title = stringResource(R.string.news_add_feed),
                    description = stringResource(R.string.news_add_feed_hint),
                    onConfirm = { url ->
                        showAddFeed = false
                        if (url.isNotBlank()) model.addCustomProvider(url)
                    },
                    onCancel = { showAddFeed = false }
                )
            }
        }
        // Returning early takes the picker out of composition while the modal is shown. When the
        // modal closes, the sources dialog is composed afresh: its filter goes back to the default
        // and its focus effect runs again.
        return
    }

    when (activeDialog) {
        NewsSettingsDialog.TOPICS -> NewsTopicsDialog(
            chosen = selection.topics,
            onToggle = model::toggleTopic,
            onDismiss = onClose
        )

        // Both exits clear any earlier add-feed error first, so a stale failure message is not
        // shown on reopening or before a new URL is tried.
        NewsSettingsDialog.SOURCES -> {
            val probing = state.isProbingFeed
            val addError = state.customFeedError
            NewsSourcesDialog(
                selection = selection,
                probing = probing,
                addError = addError,
                onToggle = model::toggleProvider,
                onRemove = model::removeCustomProvider,
                onAddFeed = {
                    model.dismissCustomFeedError()
                    showAddFeed = true
                },
                onDismiss = {
                    model.dismissCustomFeedError()
                    onClose()
                }
            )
        }

        else -> Unit
    }
}

/**
 * Topic chips sit in a wrapping row. The first chip stands for all topics and is selected only
 * when no topic is chosen; passing null to onToggle asks the model for that state. Each topic chip
 * shows a check icon while it is in chosen.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun NewsTopicsDialog(
    chosen: List<NewsTopic>,
    onToggle: (NewsTopic?) -> Unit,
    onDismiss: () -> Unit
) {
    val first = remember { FocusRequester() }
    // After a short delay, focus moves to the All chip. runCatching swallows any exception from
    // requestFocus, so the dialog still opens, just without initial focus.
    LaunchedEffect(Unit) {
        delay(80)
        runCatching { first.requestFocus() }
    }
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        NewsDialogFrame(
            title = stringResource(R.string.news_topics_section),
            subtitle = stringResource(R.string.news_topics_desc),
            testTag = "news-topics-dialog",
            wide = false
        ) {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OledControl(
                    label = stringResource(R.string.news_topic_all),
                    modifier = Modifier
                        .focusRequester(first)
                        .testTag("news-topic-all"),
                    selected = chosen.isEmpty(),
                    onClick = { onToggle(null) }
                )
                // One chip per enum entry, in declaration order.
                NewsTopic.entries.forEach { topic ->
                    OledControl(
                        label = topicLabel(topic),
                        modifier = Modifier.testTag("news-topic-${topic.id}"),
                        selected = topic in chosen,
                        icon = if (topic in chosen) Icons.Outlined.Check else null,
                        onClick = { onToggle(topic) }
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
            OledControl(
                label = stringResource(R.string.news_done),
                selected = true,
                onClick = onDismiss
            )
        }
    }
}

/**
 * Source picker. The chip row sets a SourceFilter, the list below is rebuilt from it on each
 * recomposition, and row clicks go to onToggle or onRemove.
 */
@Composable
private fun NewsSourcesDialog(
    selection: NewsSourceSelection,
    probing: Boolean,
    addError: Boolean,
    onToggle: (String) -> Unit,
    onRemove: (String) -> Unit,
    onAddFeed: () -> Unit,
    onDismiss: () -> Unit
) {
    val firstChip = remember { FocusRequester() }
    // Same delayed focus request as the topics dialog, with failures ignored, aimed at the
    // Selected chip.
    LaunchedEffect(Unit) {
        delay(80)
        runCatching { firstChip.requestFocus() }
    }
    // Read from the default locale when the dialog enters composition. It decides both the order
    // of the country chips and the starting filter.
    val regionCode = remember { Locale.getDefault().country.uppercase() }
    // Country chip order: the device region first if presets exist for it, then "INT" even when no
    // preset uses it, then every other known code sorted by display name in the default locale.
    // Example: region "DE" with known codes DE, FR, INT and US gives DE, INT, FR, US.
    val countries = remember {
        val known = NewsProviders.countries
        buildList {
            if (regionCode in known) add(regionCode)
            add("INT")
            val rest = known.filter { it != regionCode && it != "INT" }
                .sortedWith { a, b ->
                    Locale("", a).displayCountry.compareTo(Locale("", b).displayCountry)
                }
            addAll(rest)
        }
    }
    // Starts on the device region when presets exist for it, otherwise on all countries. It uses
    // plain remember, so leaving composition resets it.
    var filter by remember {
        mutableStateOf<SourceFilter>(
            if (regionCode in NewsProviders.countries) SourceFilter.Country(regionCode)
            else SourceFilter.All
        )
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        NewsDialogFrame(
            title = stringResource(R.string.news_sources_section),
            subtitle = stringResource(R.string.news_sources_desc),
            testTag = "news-sources-dialog",
            wide = true
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // This chip's label carries the count of selected ids.
                OledControl(
                    label = stringResource(R.string.news_sources_selected, selection.selectedIds.size),
                    modifier = Modifier
                        .focusRequester(firstChip)
                        .testTag("news-sources-filter-selected"),
                    selected = filter == SourceFilter.Selected,
                    true,
                    onClick = { filter = SourceFilter.Selected }
                )
                OledControl(
                    label = stringResource(R.string.news_sources_all_countries),
                    modifier = Modifier.testTag("news-sources-filter-all"),
                    selected = filter == SourceFilter.All,
                    true,
                    onClick = { filter = SourceFilter.All }
                )
                for (code in countries) {
                    OledControl(
                        label = countryLabel(code),
                        modifier = Modifier.testTag("news-sources-filter-$code"),
                        selected = filter == SourceFilter.Country(code),
                        true,
                        onClick = { filter = SourceFilter.Country(code) }
                    )
                }
            }

            // List entries mix NewsProvider rows and String headers. Selected shows
            // selection.providers. All shows each country code followed by its presets, then the
            // custom header and custom providers, but only when there are any. A country chip
            // lists only the presets with that country.
            val items: List<Any> = when (val current = filter) {
                SourceFilter.Selected -> selection.providers
                SourceFilter.All -> buildList {
                    for (code in countries) {
                        add(code)
                        addAll(NewsProviders.presets.filter { it.country == code })
                    }
                    if (selection.customProviders.isNotEmpty()) {
                        add(CUSTOM_HEADER)
                        addAll(selection.customProviders)
                    }
                }
                is SourceFilter.Country -> NewsProviders.presets.filter { it.country == current.code }
            }

            // weight(1f, fill = false) lets the list take only the height it needs, yet shrink so
            // the status text and buttons below stay inside the frame.
            LazyColumn(
                modifier = Modifier.weight(1f, fill = false),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Placeholder item for when the current filter yields nothing; itemsIndexed then
                // adds no items.
                if (items.isEmpty()) {
                    item(key = "empty") {
                        Text(
                            text = stringResource(R.string.news_no_sources),
                            color = Color.LightGray,
                            fontSize = 13.sp,
                            modifier = Modifier.padding(12.dp)
                        )
                    }
                }
                // Provider rows are keyed by id and headers by a "header-" prefixed string.
                // LazyColumn requires every key in the list to be distinct.
                itemsIndexed(
                    items,
                    key = { _, entry ->
                        if (entry is NewsProvider) entry.id else "header-$entry"
                    }
                ) { _, entry ->
                    if (entry is NewsProvider) {
                        // 1-based priority of this source within the selection.
                        val position = selection.selectedIds.indexOf(entry.id)
                        // Example: with selectedIds [a, b, c], row b has position 1 and order 2,
                        // shown as "#2". An unselected row gets -1 and null, so it shows the empty
                        // circle and no number.
                        val order = if (position >= 0) position + 1 else null
                        // Custom feeds are removed on click rather than toggled, so a custom row
                        // leaves the list instead of becoming unselected.
                        NewsSourceRow(
                            provider = entry,
                            order = order,
                            modifier = Modifier,
                            onClick = {
                                if (entry.isCustom) onRemove(entry.id) else onToggle(entry.id)
                            }
                        )
                    } else {
                        // Any non-provider entry is a header string. The custom marker maps to the
                        // custom-feed label; every other string is treated as a country code.
                        Text(
                            text = if (entry == CUSTOM_HEADER) {
                                stringResource(R.string.news_custom_feed)
                            } else {
                                countryLabel(entry.toString())
                            },
                            color = Color.LightGray,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            // Probing takes precedence: while a feed is being checked, the failure text stays
            // hidden even if addError is still set.
            when {
                probing -> Text(
                    text = stringResource(R.string.news_add_feed_checking),
                    color = Color.LightGray,
                    fontSize = 13.sp
                )
                addError -> Text(
                    text = stringResource(R.string.news_add_feed_failed),
                    color = Color(0xFFFF8A80),
                    fontSize = 13.sp
                )
            }
            Spacer(Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                OledControl(
                    label = "+ " + stringResource(R.string.news_add_feed),
                    onClick = onAddFeed
                )
                OledControl(
                    label = stringResource(R.string.news_done),
                    selected = true,
                    onClick = onDismiss
                )
            }
        }
    }
}

/**
 * Marker for the custom section header. It shares the list with country codes and is matched
 * against entries by equality.
 */
private const val CUSTOM_HEADER = "custom"

/**
 * Selectable source row. Focus is tracked in local state to paint the tinted background and the
 * accent border, and onFocusChanged comes before clickable so it sees the focus of the clickable
 * node. A non-null order means the provider is selected: it gets the filled check icon in the
 * accent colour and its "#n" rank at the end.
 */
@Composable
internal fun NewsSourceRow(
    provider: NewsProvider,
    order: Int?,
    modifier: Modifier,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val accent = resolveAccentColor(Color.White)
    Row(
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) Color.White.copy(alpha = 0.14f) else Color.Transparent)
            .border(2.dp, if (focused) accent else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .testTag("news-source-${provider.id}"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (order != null) {
            Icon(
                imageVector = Icons.Outlined.CheckCircle,
                contentDescription = null,
                tint = accent,
                modifier = Modifier.size(22.dp)
            )
        } else {
            Icon(
                imageVector = Icons.Outlined.RadioButtonUnchecked,
                contentDescription = null,
                tint = Color.White.copy(alpha = 0.5f),
                modifier = Modifier.size(22.dp)
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = provider.name,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
            // Custom feeds show the custom label and their URL. Presets show the country, the
            // language's display name and at most four topic labels, sorted by enum ordinal.
            // Example: a preset with country "FR", language "fr" and topics WORLD and TECH, under
            // an English default locale, reads "🇫🇷 France · French · " followed by those two
            // labels in enum order.
            val meta = if (provider.isCustom) {
                "${stringResource(R.string.news_custom_feed)} · ${provider.url}"
            } else {
                buildList {
                    add(countryLabel(provider.country))
                    add(Locale.forLanguageTag(provider.language).displayLanguage)
                    addAll(provider.topics.keys.sortedBy { it.ordinal }.take(4).map { topicLabel(it) })
                }.joinToString(" · ")
            }
            Text(
                text = meta,
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        if (order != null) {
            Text(text = "#$order", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
        }
    }
}

/**
 * Turns a country code into a label of flag plus name. "INT" gets a globe and the international
 * string. Any other two-letter A–Z code gets a flag, and the name falls back to the raw code when
 * the locale has no display name for it.
 */
@Composable
fun countryLabel(code: String): String {
    if (code == "INT") {
        return "🌐 " + stringResource(R.string.news_country_international)
    }
    val iso = code.uppercase(Locale.ROOT)
    // Two ASCII letters map onto the regional indicator symbols that form a flag emoji.
    val flag = if (iso.length == 2 && iso.all { it in 'A'..'Z' }) {
        // Example: "US" gives offsets 20 and 18, which become code points 0x1F1FA and 0x1F1F8;
        // together they render as one flag.
        iso.map { c -> String(Character.toChars(0x1F1E6 + (c - 'A'))) }.joinToString("")
    } else null
    return listOfNotNull(flag, Locale("", code).displayCountry.ifBlank { code })
        .joinToString(" ")
}

/**
 * Returns the all-topics label when none is chosen; otherwise the labels in selection order,
 * joined by commas.
 */
@Composable
fun newsTopicsSummary(selection: NewsSourceSelection): String {
    return when {
        selection.topics.isEmpty() -> stringResource(R.string.news_topic_all)
        else -> selection.topics.map { topicLabel(it) }.joinToString(", ")
    }
}

/**
 * Provider names joined by commas; an empty selection yields the no-sources string.
 */
@Composable
fun newsSourcesSummary(selection: NewsSourceSelection): String {
    return selection.providers
        .joinToString(", ") { it.name }
        .ifEmpty { stringResource(R.string.news_no_sources) }
}

/**
 * The when is used as a value, so it must cover every NewsTopic; adding an enum entry breaks
 * compilation until it gets a label here.
 */
@Composable
fun topicLabel(topic: NewsTopic): String = stringResource(
    when (topic) {
        NewsTopic.WORLD -> R.string.news_topic_world
        NewsTopic.NATIONAL -> R.string.news_topic_national
        NewsTopic.POLITICS -> R.string.news_topic_politics
        NewsTopic.TECH -> R.string.news_topic_tech
        NewsTopic.SCIENCE -> R.string.news_topic_science
        NewsTopic.BUSINESS -> R.string.news_topic_business
        NewsTopic.ENTERTAINMENT -> R.string.news_topic_entertainment
        NewsTopic.SPORTS -> R.string.news_topic_sports
        NewsTopic.HEALTH -> R.string.news_topic_health
        NewsTopic.CLIMATE -> R.string.news_topic_climate
        NewsTopic.GAMING -> R.string.news_topic_gaming
    }
)
