/*
 * Renders the news screen for touch and TV devices from the view model's UI state, along with the
 * byline formatting, card, headline, preview and empty-state composables it uses. NewsScreen
 * collects uiState and lays out provider and topic chip rows that call selectProvider, selectTopic
 * and refresh. It then picks one body: an empty state, a loading indicator, a card list on touch,
 * or on TV a headline list beside a preview pane. On TV, focus is shared through requesters for
 * the hidden top bar, the chip row and the list, plus a map of per-row requesters keyed by article
 * link and a saved focusedLink that picks the previewed article. When state.reader is non-null,
 * NewsReader is drawn last inside the outer box, so it sits over the rest.
 */
package com.zenvaria.tv.ui.screens.news

import android.text.format.DateUtils
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Newspaper
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.news.NewsArticle
import com.zenvaria.tv.data.news.NewsProvider
import com.zenvaria.tv.ui.components.AppTopBar
import com.zenvaria.tv.ui.components.AppTopBarContentTopInset
import com.zenvaria.tv.ui.components.CompactLoadingIndicator
import com.zenvaria.tv.ui.components.LocalBottomBarInset
import com.zenvaria.tv.ui.components.ReconcileTopBarFocus
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarSelectedIndex
import com.zenvaria.tv.ui.screens.watchlist.LibraryTabsTopInset
import com.zenvaria.tv.ui.screens.watchlist.OledControl
import com.zenvaria.tv.ui.skin.resolveAccentColor
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.util.LocalDeviceType

/** Lets text resolve its direction from its own content. */
val ContentDirection =
  TextStyle(textDirection = TextDirection.Content)

/**
 * Entry composable for the news tab; the navigation callbacks are only handed to the TV top-bar
 * key handler, and onExitClick is only called from the back handler.
 */
@Composable
fun NewsScreen(
  viewModel: NewsViewModel = hiltViewModel(),
  currentProfile: Profile? = null,
  onNavigateToHome: () -> Unit = {},
  onNavigateToSearch: () -> Unit = {},
  onNavigateToWatchlist: () -> Unit = {},
  onNavigateToTv: () -> Unit = {},
  onNavigateToSettings: () -> Unit = {},
  onSwitchProfile: () -> Unit = {},
  onExitClick: () -> Unit = {},
) {
  // The State object itself is kept, not just its delegated value, so it can be passed into the
  // closures below; state is the snapshot read by this composition.
  val uiState = viewModel.uiState.collectAsStateWithLifecycle()
  val state by uiState
  val deviceType = LocalDeviceType.current
  val touch = deviceType.isTouchDevice
  // Only used by the top-bar key handler, which receives it along with the navigation callbacks.
  val isRtlLayout = LocalLayoutDirection.current == LayoutDirection.Rtl
  val hasProfile = currentProfile != null
  var isTopBarVisible by remember { mutableStateOf(false) }
  // The MutableIntState is kept so the top-bar key handler can update it directly; a negative
  // index from topBarSelectedIndex is clamped, so -1 becomes 0.
  val selectedTopIndexState = remember {
    mutableIntStateOf(
      topBarSelectedIndex(SidebarItem.NEWS, hasProfile).let { if (it < 0) 0 else it }
    )
  }
  var selectedTopIndex by selectedTopIndexState
  // Handed the current index, hasProfile and a setter that writes back into selectedTopIndex.
  ReconcileTopBarFocus(
    selectedTopIndex,
    hasProfile,
    { selectedTopIndex = it },
  )
  val topBarFocus = remember { FocusRequester() }
  val tabsFocus = remember { FocusRequester() }
  val listFocus = remember { FocusRequester() }
  // Only passed to the closure given to the LaunchedEffect above the body.
  val tabsHadFocus = remember { mutableStateOf(false) }
  // Link of the focused headline (TV preview-on-focus).
  val focusedLink = rememberSaveable { mutableStateOf<String?>(null) }
  // Maps article link to that headline row's FocusRequester; it is handed to the TV row closure
  // and read when the reader closes.
  val rowFocus = remember { mutableStateMapOf<String, FocusRequester>() }
  val articles = state.articles
  // The focused headline's article, else the first article; it is null only when the list is
  // empty. On first show focusedLink is null, so the first article is previewed. If a refresh
  // drops the focused article, the preview also falls back to the first one.
  val previewArticle = articles.firstOrNull { it.link == focusedLink.value }
    ?: articles.firstOrNull()

  // Disabled while the reader is open, so the reader handles back itself.
  BackHandler(enabled = state.openArticle == null) {
    // On TV, the first back press moves focus to the hidden top-bar box, which reveals the bar; a
    // second press, or any press on touch, calls onExitClick.
    if (!touch && !isTopBarVisible) topBarFocus.requestFocus() else onExitClick()
  }

  // Return focus to the same headline after closing the reader (TV preview-on-focus).
  var lastOpened by remember { mutableStateOf<String?>(null) }
  // Keyed on openArticle, so it runs once per open and once per close. Opening records the link.
  // Closing on TV asks that row's requester for focus, wrapped in runCatching because requestFocus
  // throws when the requester is not attached to a composed node, for example after the row
  // scrolled away. On first composition both values are null and nothing happens.
  LaunchedEffect(state.openArticle) {
    if (state.openArticle != null) {
      lastOpened = state.openArticle?.link
    } else if (!touch) {
      lastOpened?.let { link ->
        runCatching { rowFocus[link]?.requestFocus() }
      }
    }
  }

  // BoxWithConstraints is used to read maxWidth for the compact decision.
  BoxWithConstraints(
    modifier = Modifier
      .fillMaxSize()
      .background(Color.Black)
      .testTag("news-screen")
  ) {
    // Compact applies only to touch devices narrower than 720dp; a 411dp-wide phone is compact,
    // while a 900dp tablet and any TV are not.
    val compactLayout = touch && maxWidth < 720.dp

    // TV only: a focusable strip of height AppTopBarContentTopInset holds the top bar. Its focus
    // state toggles isTopBarVisible, and its key events go to the handler that receives the
    // callbacks, selectedTopIndexState and tabsFocus.
    if (!touch) {
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(AppTopBarContentTopInset)
          .focusRequester(topBarFocus)
          .onFocusChanged { focusState ->
            isTopBarVisible = focusState.isFocused
          }
          .onKeyEvent(
            NewsScreenNewsScreenClosure11x2x1(
              isRtlLayout,
              hasProfile,
              this,
              onNavigateToHome,
              onNavigateToSearch,
              onNavigateToWatchlist,
              onNavigateToTv,
              onNavigateToSettings,
              onSwitchProfile,
              selectedTopIndexState,
              tabsFocus,
            )
          )
          .focusable(),
        contentAlignment = Alignment.TopStart
      ) {
        // The bar gets its visibility from the strip's focus and its highlighted entry from
        // selectedTopIndex.
        AppTopBar(
          SidebarItem.NEWS,
          isTopBarVisible,
          selectedTopIndex,
          currentProfile,
        )
      }
    }

    // Touch pads below the status bar, while TV pads down by LibraryTabsTopInset so the content
    // clears the top-bar strip; side padding is 14dp when compact and 26dp otherwise.
    Column(
      modifier = Modifier
        .fillMaxSize()
        .then(
          if (touch) Modifier.statusBarsPadding()
          else Modifier.padding(top = LibraryTabsTopInset)
        )
        .padding(horizontal = if (compactLayout) 14.dp else 26.dp),
      horizontalAlignment = Alignment.Start
    ) {
      // Extra top spacing on touch layouts, below the status bar inset.
      if (touch) Spacer(Modifier.height(10.dp))
      // Provider switcher + refresh.
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .horizontalScroll(rememberScrollState())
          .heightIn(min = 48.dp)
          .padding(bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
      ) {
        // The first control of the row takes the tab focus requester.
        val tabsFocusModifier = Modifier.focusRequester(tabsFocus)
        // "All" pseudo-chip (multi-provider only): deselect any one provider.
        if (state.providers.size > 1) {
          // The "All" chip is selected when no provider is active, and it owns tabsFocus whenever
          // there are two or more providers.
          OledControl(
            label = stringResource(R.string.news_all),
            modifier = tabsFocusModifier,
            selected = state.activeProviderId == null,
            compact = compactLayout,
            onClick = { viewModel.selectProvider(null) }
          )
        }
        // tabsFocus goes to a provider chip only when it is the single provider. Together with the
        // "All" and refresh rules, exactly one control gets the requester: "All" for two or more
        // providers, the lone provider for one, and refresh for none.
        state.providers.forEachIndexed { index, provider ->
          OledControl(
            label = provider.name,
            modifier = if (index == 0 && state.providers.size == 1) tabsFocusModifier else Modifier,
            selected = state.activeProviderId == provider.id,
            compact = compactLayout,
            onClick = { viewModel.selectProvider(provider.id) }
          )
        }
        // The refresh control has no selected state and owns tabsFocus only when the provider list
        // is empty.
        OledControl(
          label = "⟳ " + stringResource(R.string.news_refresh),
          modifier = if (state.providers.isEmpty()) tabsFocusModifier else Modifier,
          compact = compactLayout,
          onClick = { viewModel.refresh() }
        )
      }

      // News-topic row: "Top stories" plus one chip per topic.
      // Always-visible row (even with a single chip) so the user can see which
      // topic is active.
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .horizontalScroll(rememberScrollState())
          .heightIn(min = 44.dp)
          .padding(bottom = 6.dp)
          .testTag("news-topic-row"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
      ) {
        // "Top stories" is selected when no topic is active; these chips are always compact,
        // whatever the layout.
        OledControl(
          label = stringResource(R.string.news_top_stories),
          modifier = Modifier.testTag("news-topic-chip-top"),
          selected = state.activeTopic == null,
          compact = true,
          onClick = { viewModel.selectTopic(null) }
        )
        // A topic chip is selected when activeTopic equals it, and each chip's test tag carries
        // that topic's id.
        state.topicChips.forEach { topic ->
          OledControl(
            label = topicLabel(topic),
            modifier = Modifier.testTag("news-topic-chip-${topic.id}"),
            selected = state.activeTopic == topic,
            compact = true,
            onClick = { viewModel.selectTopic(topic) }
          )
        }
      }

      // Always-visible hint pointing at where to change which feeds are read.
      Text(
        text = stringResource(R.string.news_change_providers_hint),
        modifier = Modifier
          .padding(bottom = 4.dp)
          .testTag("news-providers-hint"),
        color = Color.White.copy(alpha = 0.45f),
        fontSize = 12.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
      )

      // Hidden while loading, so the failure line only appears once a load has finished. The names
      // are joined with ", ", so two failures read as "A, B".
      if (state.failedProviders.isNotEmpty() && !state.isLoading) {
        Text(
          text = stringResource(
            R.string.news_load_failed,
            state.failedProviders.joinToString(", ")
          ),
          modifier = Modifier.padding(bottom = 6.dp),
          color = Color(0xFFFF8A80),
          fontSize = 13.sp
        )
      }

      // Re-run when articles appear or the provider list becomes empty.
      LaunchedEffect(
        articles.isNotEmpty(),
        state.providers.isEmpty(),
        NewsScreenNewsScreenClosure11x4x3x1(touch, articles, tabsHadFocus, uiState, listFocus, tabsFocus)
      )

      // The order of the cases matters. An empty selection is checked before an empty provider
      // list, which separates "no sources chosen" from "chosen sources don't serve this topic".
      // The spinner shows only when there are no articles, so a reload keeps the existing articles
      // on screen. Touch versus TV is decided only after every empty case.
      when {
        // No providers selected.
        state.selection.providers.isEmpty() -> {
          // No providers chosen at all: the title and a hint about choosing sources.
          NewsEmptyState(
            title = stringResource(R.string.news_no_sources),
            hint = stringResource(R.string.news_no_sources_desc)
          )
        }

        // No provider serves the active topic.
        state.providers.isEmpty() -> {
          // Providers are chosen, but none remain for the active topic.
          NewsEmptyState(
            title = stringResource(R.string.news_no_topic_sources),
            hint = stringResource(R.string.news_no_topic_sources_desc)
          )
        }

        // First load with nothing to show yet.
        articles.isEmpty() && state.isLoading -> {
          // Fills the body area below the chip rows.
          CompactLoadingIndicator(Modifier.fillMaxSize())
        }

        // Loading is done and providers exist, but no articles came back, so no hint is given.
        articles.isEmpty() -> {
          NewsEmptyState(title = stringResource(R.string.news_no_articles), hint = null)
        }

        // Touch: card list.
        touch -> {
          // Bottom padding adds LocalBottomBarInset so the last card can scroll clear of the
          // bottom bar.
          LazyColumn(
            modifier = Modifier
              .fillMaxSize()
              .testTag("news-list"),
            contentPadding = PaddingValues(
              bottom = 16.dp + LocalBottomBarInset.current
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp)
          ) {
            // Rows are keyed by article link.
            val articleKey = { _: Int, article: NewsArticle -> article.link }
            // Items are keyed by article link. The item closure receives the articles,
            // compactLayout, the view model and uiState.
            items(
              count = articles.size,
              key = NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x3x0x1(articleKey, articles),
              contentType = NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x3x0x2(articles),
            ) { index ->
              NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x3x0x3(
                articles, compactLayout, viewModel, uiState
              )(this, index)
            }
          }
        }

        // TV: preview-on-focus split layout.
        else -> {
          // TV split: the headline list takes 46% of the width and the preview takes 54%, with a
          // 28dp gap.
          Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(28.dp),
            verticalAlignment = Alignment.Top
          ) {
            // The headline list; focus moving between its rows is what changes the preview pane.
            LazyColumn(
              modifier = Modifier
                .weight(0.46f)
                .fillMaxHeight()
                .testTag("news-list"),
              contentPadding = PaddingValues(top = 4.dp, bottom = 40.dp),
              verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
              // Rows are keyed by article link.
              val articleKey = { _: Int, article: NewsArticle -> article.link }
              // Keyed by link like the touch list. Row content receives rowFocus, listFocus and
              // focusedLink, which tie each row's focus to the preview and to focus restore.
              items(
                count = articles.size,
                key = NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x4x0x0x1(articleKey, articles),
                contentType = NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x4x0x0x2(articles),
              ) { index ->
                NewsScreenNewsScreenLambdaInlinedItemsIndexedDefaultClosure31x3x4x0x0x3(
                  articles, rowFocus, listFocus, focusedLink, viewModel, uiState
                )(this, index)
              }
            }
            // In this branch the articles are non-empty, so previewArticle is never null here; the
            // let only unwraps the type.
            previewArticle?.let { preview ->
              NewsPreviewPane(
                article = preview,
                provider = state.provider(preview.providerId),
                modifier = Modifier
                  .weight(0.54f)
                  .fillMaxHeight()
              )
            }
          }
        }
      }
    }

    // Drawn last, so the reader overlays the lists. Its provider is looked up by the article's
    // providerId, and the closure is handed the view model.
    state.reader?.let { reader ->
      NewsReader(
        reader,
        state.provider(reader.article.providerId),
        touch,
        NewsScreenNewsScreenClosure11x5x1x1(viewModel)
      )
    }
  }
}

// =================================================================
// Shared formatting
// =================================================================

/** Byline such as "Provider · 5h ago". */
@Composable
fun articleMeta(article: NewsArticle, provider: NewsProvider?): String =
  listOfNotNull(
    provider?.name?.takeIf { it.isNotBlank() },
    article.publishedAt?.let { publishedAt ->
      DateUtils.getRelativeTimeSpanString(
        publishedAt,
        System.currentTimeMillis(),
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE
      ).toString()
    }
  ).joinToString(" · ")

// =================================================================
// Touch layout - cards with images
// =================================================================

@Composable
internal fun NewsTouchCard(
  article: NewsArticle,
  provider: NewsProvider?,
  compact: Boolean,
  onClick: () -> Unit
) {
  // The text block shared by both card shapes: byline, title of up to 3 lines, then an optional
  // summary.
  val details: @Composable () -> Unit = {
    Text(
      text = articleMeta(article, provider),
      color = Color.White.copy(alpha = 0.55f),
      fontSize = 12.sp,
      maxLines = 1
    )
    Spacer(Modifier.height(3.dp))
    Text(
      text = article.title,
      modifier = Modifier.fillMaxWidth(),
      color = Color.White,
      fontSize = 17.sp,
      fontWeight = FontWeight.SemiBold,
      lineHeight = 22.sp,
      overflow = TextOverflow.Ellipsis,
      maxLines = 3,
      style = ContentDirection,
    )
    if (article.summary.isNotBlank()) {
      // Spacing and summary appear only for a non-blank summary, so cards with a blank summary end
      // at the title.
      Spacer(Modifier.height(4.dp))
      Text(
        text = article.summary,
        modifier = Modifier.fillMaxWidth(),
        color = Color.White.copy(alpha = 0.7f),
        fontSize = 14.sp,
        lineHeight = 19.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = ContentDirection,
      )
    }
  }
  // Takes a width modifier from the caller. The 16:9 frame is fixed, so the BackgroundElevated
  // fill shows until the image loads or when it fails.
  val image: @Composable (Modifier) -> Unit = { modifier ->
    AsyncImage(
      model = article.imageUrl,
      contentDescription = null,
      contentScale = ContentScale.Crop,
      modifier = modifier
        .aspectRatio(16f / 9f)
        .clip(RoundedCornerShape(10.dp))
        .background(BackgroundElevated)
    )
  }
  // Compact puts a 220dp image beside the text; otherwise the image runs full width above the
  // text.
  if (compact) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(10.dp))
        .clickable(onClick = onClick)
        .testTag("news-row"),
      horizontalArrangement = Arrangement.spacedBy(14.dp),
      verticalAlignment = Alignment.Top
    ) {
      // Without an image URL the image slot is omitted, and the weighted column takes the whole
      // row.
      if (article.imageUrl != null) {
        image(Modifier.width(220.dp))
      }
      Column(modifier = Modifier.weight(1f)) {
        details()
      }
    }
  } else {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(10.dp))
        .clickable(onClick = onClick)
        .testTag("news-row")
    ) {
      // Both the image and its 8dp spacer are skipped when there is no image URL, so the text
      // starts at the top.
      if (article.imageUrl != null) {
        image(Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
      }
      details()
    }
  }
}

// =================================================================
// TV layout - headline list navigates, preview pane swaps on focus
// =================================================================

@Composable
internal fun NewsHeadlineRow(
  article: NewsArticle,
  provider: NewsProvider?,
  modifier: Modifier,
  onFocused: () -> Unit,
  onClick: () -> Unit
) {
  // Local focus flag that drives both the background and the border.
  var isFocused by remember { mutableStateOf(false) }
  // Accent used for the focus border; White is passed to the resolver.
  val accent = resolveAccentColor(Color.White)
  // Fades between transparent and 14% white over 120ms as focus changes.
  val background by animateColorAsState(
    targetValue = if (isFocused) Color.White.copy(alpha = 0.14f) else Color.Transparent,
    animationSpec = tween(120),
    label = "news-row"
  )
  // onFocusChanged sits before clickable in the chain, so it observes the focus of the target that
  // clickable adds.
  Row(
    modifier = modifier
      .fillMaxWidth()
      .onFocusChanged { focusState ->
        isFocused = focusState.isFocused
        // Only gaining focus reports, so losing focus never changes the previewed article.
        if (focusState.isFocused) onFocused()
      }
      .clip(RoundedCornerShape(10.dp))
      .background(background)
      .border(2.dp, if (isFocused) accent else Color.Transparent, RoundedCornerShape(10.dp))
      .clickable(onClick = onClick)
      .padding(8.dp)
      .testTag("news-row"),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(12.dp)
  ) {
    // The 112dp thumbnail is shown only when there is an image URL; otherwise the text fills the
    // row.
    article.imageUrl?.let {
      AsyncImage(
        model = it,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier
          .width(112.dp)
          .aspectRatio(16f / 9f)
          .clip(RoundedCornerShape(6.dp))
          .background(BackgroundElevated)
      )
    }
    Column(modifier = Modifier.weight(1f)) {
      Text(
        text = articleMeta(article, provider),
        color = Color.White.copy(alpha = 0.55f),
        fontSize = 11.sp,
        maxLines = 1
      )
      Spacer(Modifier.height(2.dp))
      Text(
        text = article.title,
        modifier = Modifier.fillMaxWidth(),
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = ContentDirection,
      )
    }
  }
}

/**
 * Large right-hand pane for the focused article on TV, with the image, byline, title, summary and
 * a read hint.
 */
@Composable
private fun NewsPreviewPane(
  article: NewsArticle,
  provider: NewsProvider?,
  modifier: Modifier
) {
  Column(
    modifier = modifier.padding(top = 4.dp),
    horizontalAlignment = Alignment.Start
  ) {
    // The image and its 14dp spacer appear only when an image URL exists.
    article.imageUrl?.let {
      AsyncImage(
        model = it,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier
          .fillMaxWidth()
          .aspectRatio(16f / 9f)
          .heightIn(max = 300.dp)
          .clip(RoundedCornerShape(12.dp))
          .background(BackgroundElevated)
      )
      Spacer(Modifier.height(14.dp))
    }
    Text(
      text = articleMeta(article, provider),
      color = Color.White.copy(alpha = 0.6f),
      fontSize = 13.sp
    )
    Spacer(Modifier.height(6.dp))
    Text(
      text = article.title,
      modifier = Modifier.fillMaxWidth(),
      color = Color.White,
      fontSize = 24.sp,
      fontWeight = FontWeight.Bold,
      lineHeight = 30.sp,
      overflow = TextOverflow.Ellipsis,
      maxLines = 3,
      style = ContentDirection,
    )
    // With an image, the summary gets 4 lines; without one, it gets 10 lines, to use the freed
    // height.
    if (article.summary.isNotBlank()) {
      Spacer(Modifier.height(10.dp))
      Text(
        text = article.summary,
        modifier = Modifier.fillMaxWidth(),
        color = Color.White.copy(alpha = 0.8f),
        fontSize = 15.sp,
        lineHeight = 22.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = if (article.imageUrl != null) 4 else 10,
        style = ContentDirection,
      )
    }
    Spacer(Modifier.height(12.dp))
    // A fixed hint string shown under every previewed article.
    Text(
      text = stringResource(R.string.news_read_hint),
      color = Color.White.copy(alpha = 0.45f),
      fontSize = 12.sp
    )
  }
}

// =================================================================
// Empty states
// =================================================================

@Composable
private fun NewsEmptyState(title: String, hint: String?) {
  // The centered icon and title sit 60dp below the chip rows. A null hint, as in the no-articles
  // case, leaves out the spacer and the second line.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(top = 60.dp),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Icon(
      imageVector = Icons.Outlined.Newspaper,
      contentDescription = null,
      modifier = Modifier.size(48.dp),
      tint = Color.White.copy(alpha = 0.5f)
    )
    Spacer(Modifier.height(14.dp))
    Text(
      text = title,
      color = Color.White,
      fontSize = 20.sp,
      fontWeight = FontWeight.SemiBold
    )
    if (hint != null) {
      Spacer(Modifier.height(6.dp))
      Text(
        text = hint,
        color = Color.LightGray,
        fontSize = 14.sp
      )
    }
  }
}
