/*
 * Renders a full-screen article reader that works with both D-pad and touch input. NewsReader uses
 * the fetched full article in state.full when present and otherwise falls back to the feed item's
 * summary, image and author. It lays everything out in one LazyColumn: an optional hero image, a
 * meta and title item, one row per ArticleBlock drawn by ArticleBlockView, a status line, and the
 * NewsOpenArticle footer. On non-touch devices the root box takes focus whenever an article opens
 * and turns key presses into scroll steps on the shared list state. On touch devices a pinned back
 * button and status-bar padding take their place, and Back always calls onClose.
 */
package com.zenvaria.tv.ui.screens.news

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.news.ArticleBlock
import com.zenvaria.tv.data.news.NewsProvider
import com.zenvaria.tv.ui.components.QrCodeImage
import com.zenvaria.tv.ui.screens.watchlist.OledControl
import com.zenvaria.tv.ui.skin.resolveAccentColor
import com.zenvaria.tv.ui.theme.backgroundElevated
import kotlinx.coroutines.launch

/** Clips to rounded corners of [radius] dp. */
private fun Modifier.articleRail(radius: Float): Modifier = clip(RoundedCornerShape(radius.dp))

/** Reading speed used to estimate an article's read time. */
private const val WORDS_PER_MINUTE = 220

/**
 * In-app article reader: a hero image, the article's blocks, and a footer that leads to the
 * original article.
 */
@Composable
internal fun NewsReader(
    state: NewsReaderState,
    provider: NewsProvider?,
    isTouch: Boolean,
    onClose: () -> Unit,
) {
    // The feed item is always present; its link keys the reset effect below, so each new article
    // starts from the top.
    val article = state.article
    BackHandler(onBack = onClose)

    // One list state is shared by the reset effect, the key handler and the LazyColumn, so key
    // scrolling moves the same list that is displayed.
    val listState = rememberLazyListState()
    // The key handler is not a coroutine, but scrollBy suspends, so each scroll is launched in
    // this composition-bound scope.
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }

    // Scroll amount for D-pad / keyboard reading.
    val scrollStep = with(LocalDensity.current) { 260.dp.toPx() }

    // Reset to the top whenever a different article opens.
    LaunchedEffect(article.link) {
        listState.scrollToItem(0)
        // Focus is requested only without touch, because key scrolling only works while the root
        // box holds focus; any exception from the request is swallowed and leaves the reader
        // unfocused.
        if (!isTouch) runCatching { focusRequester.requestFocus() }
    }

    val full = state.full
    // Each field prefers the full article and falls back to the feed item, so the reader can
    // render before the full fetch finishes or when it fails.
    val imageUrl = full?.imageUrl ?: article.imageUrl
    val blocks = full?.blocks
        ?: listOf(article.summary).filter { it.isNotBlank() }.map { ArticleBlock.Paragraph(it) }
    // Integer division rounds down, with a floor of 1: 1,000 words gives 1000 / 220 = 4 minutes
    // and 150 words gives 0, raised to 1. The value is null without a full article, so the meta
    // line then leaves it out.
    val readMinutes = full?.let { maxOf(it.wordCount / WORDS_PER_MINUTE, 1) }
    val author = full?.author ?: article.author

    // The focus requester comes before focusable in the chain so that requestFocus targets this
    // box. Only KeyDown events are handled, so key-up events pass through untouched.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .testTag("news-reader")
            .focusRequester(focusRequester)
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Returning true consumes the key so focus does not move; false lets other keys
                // such as Back and Enter through.
                when (event.key) {
                    Key.DirectionDown, Key.ChannelDown -> {
                        scope.launch { listState.scrollBy(scrollStep) }; true
                    }
                    Key.DirectionUp, Key.ChannelUp -> {
                        scope.launch { listState.scrollBy(-scrollStep) }; true
                    }
                    Key.PageDown -> {
                        // A page key scrolls three steps, 780dp in all.
                        scope.launch { listState.scrollBy(scrollStep * 3) }; true
                    }
                    Key.PageUp -> {
                        scope.launch { listState.scrollBy(-scrollStep * 3) }; true
                    }
                    Key.DirectionLeft, Key.DirectionRight -> true // swallowed so focus stays on the reader
                    else -> false
                }
            }
            .focusable(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The text column is capped at 860dp and centred on a black page; the hero image keeps a
        // 16:9 frame within that column, at most 36% of the screen height.
        val imageFrameWidth = minOf(maxWidth, 860.dp)
        // The 48dp subtracts the list's 24dp start and end padding. On a 960×540dp screen the
        // frame is 860dp, so (860 − 48) × 9/16 ≈ 457dp against 540 × 0.36 ≈ 194dp, giving 194dp.
        // On a 400×800dp phone, (400 − 48) × 9/16 = 198dp against 288dp, giving 198dp.
        val heroHeight = minOf((imageFrameWidth - 48.dp) * 9f / 16f, maxHeight * 0.36f)
        val blockImageMaxHeight = maxHeight * 0.55f
        // widthIn caps the width before fillMaxWidth, so the list fills narrow screens and stops
        // at 860dp on wide ones, centred by the TopCenter alignment.
        LazyColumn(
            modifier = Modifier
                .fillMaxHeight()
                .widthIn(max = 860.dp)
                .fillMaxWidth()
                .then(if (isTouch) Modifier.statusBarsPadding() else Modifier),
            state = listState,
            contentPadding = PaddingValues(
                start = 24.dp,
                top = if (isTouch) 56.dp else 28.dp,
                end = 24.dp,
                bottom = 60.dp,
            ),
        ) {
            // With no image URL the item is skipped, so index 0, which the reset effect scrolls
            // to, is then the meta item.
            if (imageUrl != null) {
                item(key = "image") {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(heroHeight)
                            .articleRail(12f)
                            .background(backgroundElevated),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(Modifier.height(14.dp))
                }
            }
            item(key = "meta") {
                // Null parts and a blank provider meta are dropped before joining, so no separator
                // is left dangling; if all are missing the line is empty.
                val sourceLine = listOfNotNull(
                    articleMeta(article, provider).takeIf { it.isNotBlank() },
                    author,
                    readMinutes?.let { stringResource(R.string.news_minutes_read, it) },
                ).joinToString(" · ")
                Text(
                    text = sourceLine,
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = article.title,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 35.sp,
                    style = ContentDirection,
                )
                Spacer(Modifier.height(16.dp))
            }
            // Blocks carry no keys, so items are identified by position; the index argument is
            // unused.
            itemsIndexed(blocks) { _, block ->
                ArticleBlockView(block, imageMaxHeight = blockImageMaxHeight)
            }
            item(key = "status") {
                // Loading is checked first, so the loading text shows even while full is still
                // null. Once a full article is present and loading is done, this item draws
                // nothing.
                when {
                    state.isLoading -> Text(
                        text = stringResource(R.string.news_loading_full),
                        modifier = Modifier.padding(vertical = 8.dp).testTag("news-reader-loading"),
                        color = Color.White.copy(alpha = 0.55f),
                        fontSize = 14.sp,
                    )
                    full == null -> Text(
                        text = stringResource(R.string.news_full_unavailable),
                        modifier = Modifier.padding(vertical = 8.dp).testTag("news-reader-summary-only"),
                        color = Color.White.copy(alpha = 0.55f),
                        fontSize = 14.sp,
                    )
                }
            }
            // The footer is always appended, whether or not the full article loaded.
            item(key = "source") {
                NewsOpenArticle(
                    link = article.link,
                    sourceName = provider?.name,
                    isTouch = isTouch,
                )
            }
        }

        // Drawn after the list, the button sits on top of the scrolled content; the extra top
        // padding on touch keeps the hero image clear of it.
        if (isTouch) {
            // Back button pinned to the top-left corner.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .statusBarsPadding()
                    .padding(8.dp)
                    .size(44.dp)
                    .articleRail(22f)
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White)
            }
        }
    }
}

/**
 * Footer that leads to the original article. On TV it shows a QR code of the link to open on
 * another device; on touch it's an open-in-browser button.
 */
@Composable
private fun NewsOpenArticle(
    link: String,
    sourceName: String?,
    isTouch: Boolean,
) {
    val context = LocalContext.current
    fun openInBrowser() {
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. runCatching
        // absorbs the exception thrown when no app can handle the link.
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.dp)
            .testTag("news-open-article"),
    ) {
        // Divider above the source block.
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color.White.copy(alpha = 0.12f)),
        )
        Spacer(Modifier.height(16.dp))
        // Touch users open the link directly; on TV a QR code is shown for another device to scan.
        if (isTouch) {
            OledControl(
                label = stringResource(R.string.news_open_article),
                selected = true,
                onClick = { openInBrowser() },
            )
        } else {
            Row(
                Modifier,
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // White tile around the code serves as its quiet zone.
                Box(
                    modifier = Modifier
                        .size(132.dp)
                        .articleRail(10f)
                        .background(Color.White)
                        .padding(8.dp),
                ) {
                    // The code fills the 132dp tile minus its 8dp padding on each side, 116dp.
                    QrCodeImage(content = link, size = 400, modifier = Modifier.fillMaxSize())
                }
                Column(Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.news_scan_to_read),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(6.dp))
                    // The link is always shown, prefixed by the source name when a provider is
                    // known.
                    Text(
                        text = listOfNotNull(sourceName, link).joinToString(" · "),
                        color = Color.White.copy(alpha = 0.45f),
                        fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Renders one ArticleBlock by its subtype, each with its own size, spacing and opacity;
 * imageMaxHeight is used only by the Image branch.
 */
@Composable
internal fun ArticleBlockView(block: ArticleBlock, imageMaxHeight: Dp) {
    // Each branch chains its own padding onto this base, and the base itself stays unchanged.
    val fullWidth = Modifier.fillMaxWidth()
    when (block) {
        is ArticleBlock.Heading -> Text(
            text = block.text,
            modifier = fullWidth.padding(top = 8.dp, bottom = 10.dp),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 28.sp,
            style = ContentDirection,
        )
        is ArticleBlock.Paragraph -> Text(
            text = block.text,
            modifier = fullWidth.padding(bottom = 16.dp),
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 19.sp,
            lineHeight = 30.sp,
            style = ContentDirection,
        )
        is ArticleBlock.ListItem -> Row(
            modifier = fullWidth.padding(start = 6.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The bullet's 28sp line height matches the item text, so the bullet lines up with the
            // text's first line.
            Text("•", color = Color.White.copy(alpha = 0.7f), fontSize = 19.sp, lineHeight = 28.sp)
            Text(
                text = block.text,
                modifier = Modifier.weight(1f),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 18.sp,
                lineHeight = 28.sp,
                style = ContentDirection,
            )
        }
        is ArticleBlock.Quote -> Row(
            modifier = fullWidth
                .height(IntrinsicSize.Min)
                .padding(horizontal = 4.dp, vertical = 6.dp)
                .padding(bottom = 10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The row's IntrinsicSize.Min height gives this bar a bounded height to fill, so it
            // spans exactly the quote's text height.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .fillMaxHeight()
                    .background(resolveAccentColor(Color.White)),
            )
            Spacer(Modifier.width(14.dp))
            Text(
                text = block.text,
                modifier = Modifier.weight(1f),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 19.sp,
                lineHeight = 29.sp,
                fontStyle = FontStyle.Italic,
                style = ContentDirection,
            )
        }
        is ArticleBlock.Image -> Column(modifier = fullWidth.padding(top = 4.dp, bottom = 18.dp)) {
            // The caption doubles as the image's accessibility description; without one the image
            // has none.
            AsyncImage(
                model = block.url,
                contentDescription = block.caption,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = imageMaxHeight)
                    .articleRail(10f)
                    .background(backgroundElevated),
                // Scale to width, never crop.
                contentScale = ContentScale.FillWidth,
            )
            // The caption spacer and text are added only when a caption exists, so uncaptioned
            // images get no extra gap.
            if (block.caption != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = block.caption,
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                    style = ContentDirection,
                )
            }
        }
    }
}
