/*
 * Shows a person's details as a dimmed full-screen overlay that closes on Back, with a spinner
 * until the details arrive. The TV branch uses a focusable panel that takes focus on entry and
 * keeps the index of the known-for title under the remote. Key events and known-for scrolling go
 * through handlers built from that index and the row's list state. The touch branch scrolls
 * vertically and lets each poster handle its own click. Both branches share the same header and
 * key the known-for posters by media type and id.
 */
package com.zenvaria.tv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.LocalDeviceType

/**
 * A person's modal over the details page: portrait, biography and the titles they are known for.
 * On a remote the known-for row is driven by Left/Right and Enter opens a title; on touch it is a
 * scrolling row of posters. [person] is null while it loads.
 */
@Composable
fun PersonModal(
    person: PersonDetails?,
    onClose: () -> Unit,
    onMediaClick: (MediaType, Int) -> Unit
) {
    // Back calls onClose in every state, including while the details are still loading.
    BackHandler(onBack = onClose)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(50f)
            .background(Color.Black.copy(alpha = 0.8f)),
        contentAlignment = Alignment.Center
    ) {
        // Touch devices get the scrolling layout, and everything else gets the remote-driven
        // panel.
        if (person == null) {
            CircularProgressIndicator(color = TextSecondary)
        } else if (LocalDeviceType.current.isTouchDevice) {
            MobilePersonContent(person, onMediaClick)
        } else {
            TvPersonContent(person, onClose, onMediaClick)
        }
    }
}

/**
 * Remote layout: a 900.dp panel that holds focus and handles keys itself, with the known-for row
 * following the focused index.
 */
@Composable
private fun TvPersonContent(person: PersonDetails, onClose: () -> Unit, onMediaClick: (MediaType, Int) -> Unit) {
    // The panel's requester, which lets it take focus as soon as it appears.
    val focusRequester = remember { FocusRequester() }
    // Keyed on person.id, so the index resets to 0 whenever a different person is shown.
    val focusedKnownForIndex = remember(person.id) { mutableIntStateOf(0) }
    val knownForListState = rememberLazyListState()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Runs once on entry. runCatching keeps a failed focus request from ending the effect with an
    // exception.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    // Restarts on every index change, and the restart cancels the previous run. The work runs only
    // when knownFor has entries, through PersonModalPersonModalClosure7x2x2x2x1x1, which is given
    // the list state and the index holder and run in the effect's coroutine scope.
    LaunchedEffect(focusedKnownForIndex.intValue) {
        if (person.knownFor.isNotEmpty()) PersonModalPersonModalClosure7x2x2x2x1x1(knownForListState, focusedKnownForIndex)(this)
    }
    // The preview key handler is built by PersonModalPersonModalClosure7x1x1 from onClose, the RTL
    // flag, the person, the index holder and onMediaClick. Preview handling sees keys before
    // children do, and focusable lets the panel itself hold focus.
    Column(
        modifier = Modifier
            .width(900.dp)
            .background(BackgroundElevated, RoundedCornerShape(12.dp))
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent(PersonModalPersonModalClosure7x1x1(onClose, isRtl, person, focusedKnownForIndex, onMediaClick))
            .padding(24.dp)
    ) {
        PersonHeader(person)
        // With an empty knownFor, the heading and the row are left out entirely.
        if (person.knownFor.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Text(text = stringResource(R.string.person_section_known_for), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Spacer(Modifier.height(8.dp))
            val items = person.knownFor
            LazyRow(state = knownForListState, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keys join media type and id, so a movie and a show with the same id stay
                // distinct. knownFor must not hold the same type and id twice, because lazy item
                // keys must be unique. Each item's content comes from a closure that receives the
                // items and the index holder.
                items(
                    count = items.size,
                    key = PersonModalPersonModalLambdaInlinedItemsIndexedDefaultClosure10x1x1x1x1x0x0x1({ _, item -> "${item.mediaType}_${item.id}" }, items),
                    contentType = PersonModalPersonModalLambdaInlinedItemsIndexedDefaultClosure10x1x1x1x1x0x0x2(items)
                ) { index ->
                    PersonModalPersonModalLambdaInlinedItemsIndexedDefaultClosure10x1x1x1x1x0x0x3(items, focusedKnownForIndex)(this, index)
                }
            }
        }
    }
}

/**
 * Touch layout: the same header and known-for row inside a vertically scrolling card. It has no
 * focus or key handling, so each poster's closure receives onMediaClick directly.
 */
@Composable
private fun MobilePersonContent(person: PersonDetails, onMediaClick: (MediaType, Int) -> Unit) {
    // The outer padding insets the card from the screen edges, and the padding after
    // verticalScroll insets the content inside the scrolled area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .background(BackgroundElevated, RoundedCornerShape(12.dp))
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        PersonHeader(person)
        if (person.knownFor.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Text(text = stringResource(R.string.person_section_known_for), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Spacer(Modifier.height(8.dp))
            val items = person.knownFor
            // The row has no list state, so its scroll position is not reset when the index
            // changes the way the TV row is.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Uses the same media-type-and-id keys as the TV row, with the same uniqueness
                // rule.
                items(
                    count = items.size,
                    key = PersonModalMobilePersonContentLambdaInlinedItemsIndexedDefaultClosure0x3x0x1({ _, item -> "${item.mediaType}_${item.id}" }, items),
                    contentType = PersonModalMobilePersonContentLambdaInlinedItemsIndexedDefaultClosure0x3x0x2(items)
                ) { index ->
                    PersonModalMobilePersonContentLambdaInlinedItemsIndexedDefaultClosure0x3x0x3(items, onMediaClick)(this, index)
                }
            }
        }
    }
}

/**
 * Shared header: a 96.dp round portrait beside the name, birth facts and biography.
 */
@Composable
private fun PersonHeader(person: PersonDetails) {
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // A dark gray circle stays behind the portrait, so the space shows while the image is
        // loading or when there is no picture.
        AsyncImage(
            model = person.profilePath,
            contentDescription = person.name,
            modifier = Modifier.size(96.dp).clip(CircleShape).background(Color.DarkGray),
            contentScale = ContentScale.Crop
        )
        Column {
            Text(text = person.name, color = TextPrimary, style = ZenvariaTypography.heroTitle, maxLines = 1)
            // The present birth facts are joined with " · ". Both present gives "birthday ·
            // place", one gives just that one, and neither omits the line.
            listOfNotNull(person.birthday, person.placeOfBirth).takeIf { it.isNotEmpty() }?.let {
                Text(text = it.joinToString(" · "), color = TextSecondary, style = ZenvariaTypography.caption)
            }
            // A blank biography skips both its heading and its text. A long one is cut to six
            // lines with an ellipsis.
            if (person.biography.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(text = stringResource(R.string.person_section_biography), color = TextPrimary, style = ZenvariaTypography.label)
                Text(
                    text = person.biography,
                    color = TextSecondary,
                    style = ZenvariaTypography.body,
                    maxLines = 6,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/** Poster of a known-for title in the TV modal, outlined while the remote is on it. */
@Composable
fun HorizontalKnownForCard(item: MediaItem, isFocused: Boolean) {
    // Each card is 120.dp wide, so the 2:3 poster is 180.dp tall.
    val shape = RoundedCornerShape(8.dp)
    Column(modifier = Modifier.width(120.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(shape)
                .background(Color.DarkGray)
                .border(if (isFocused) 2.dp else 0.dp, if (isFocused) Color.White else Color.Transparent, shape)
        ) {
            // The image fills the poster and is cropped to fit it, and the dark gray background
            // shows when image is blank or still loading.
            AsyncImage(model = item.image, contentDescription = item.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Spacer(Modifier.height(4.dp))
        // The title brightens with focus, so the row shows which card the remote is on.
        Text(text = item.title, color = if (isFocused) TextPrimary else TextSecondary, style = ZenvariaTypography.caption, maxLines = 1)
    }
}
