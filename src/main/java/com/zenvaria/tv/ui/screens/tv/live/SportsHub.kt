/*
 * Builds the sports hub of the live TV screen. sportsHubRows filters guide events against the
 * current time into a live row, a starting-soon row, one row per competition or per sport, and a
 * trailing live-channel row. stabilizeSportsRows then keeps events that were already shown in
 * their earlier order across refreshes. sportsRailCounts feeds the rail totals, and
 * carrySportsFixtures keeps recent scores on events that arrive without them, using a map the
 * caller owns. Text helpers turn team, country and channel names into short codes, fallback
 * colours, flag emoji and compact badges, and sportsWatchStream picks the first playable addon
 * stream. The composables draw the hero panel and its buttons, the jump-chip row, the TV rail, the
 * phone filter bar and the split home/away artwork, loading badges and colours in the background
 * and animating focus.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.layout.ContentScale
import coil.request.ImageRequest
import coil.compose.AsyncImage
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.key
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.LayoutDirection
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import java.util.Locale
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.SportsTeamBadges
import com.zenvaria.tv.util.replaceLiteral
import java.util.concurrent.CancellationException
import com.zenvaria.tv.data.repository.SportsAddonStream
import java.net.URI
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import com.zenvaria.tv.data.model.SportsFixture
import androidx.compose.ui.unit.DpSize
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity

/**
 * Holds the same string as LiveSportsHubRowId, which is the id sportsHubRows gives the live row,
 * so the two values must stay equal.
 */
internal const val SPORTS_ROW_LIVE: String = "live-now"

/**
 * Holds the same string as StartingSoonRowId, the id sportsHubRows gives the starting-soon row.
 */
internal const val SPORTS_ROW_SOON: String = "starting-soon"

/**
 * Holds the same string as LiveChannelRowId, the id of the channel-only row that sportsHubRows
 * adds last.
 */
internal const val SPORTS_ROW_CHANNELS: String = "live-channels"

/**
 * SportsPhoneFilters compares entry keys against the literal "mine" rather than this constant, so
 * both must keep the same text for the team-pages pill to appear.
 */
internal const val SPORTS_FILTER_MINE: String = "mine"

// Three hours, in milliseconds.
internal const val SPORTS_SOON_WINDOW_MS: Long = 3L * 60L * 60L * 1000L

/**
 * Has the same value as the literal 60 that sportsHubRow uses to cap a row's events.
 */
internal const val SPORTS_ROW_CAP: Int = 60

// Lower-cased team names mapped to their short codes.
private val teamCodes: Map<String, String> = mapOf(
    "manchester city" to "MCI", "man city" to "MCI", "manchester united" to "MUN", "man united" to "MUN",
    "man utd" to "MUN", "tottenham hotspur" to "TOT", "tottenham" to "TOT", "spurs" to "TOT",
    "west ham united" to "WHU", "west ham" to "WHU", "aston villa" to "AVL", "brighton and hove albion" to "BHA",
    "brighton & hove albion" to "BHA", "brighton" to "BHA", "newcastle united" to "NEW", "newcastle" to "NEW",
    "nottingham forest" to "NFO", "wolverhampton wanderers" to "WOL", "wolves" to "WOL",
    "crystal palace" to "CRY", "leicester city" to "LEI", "leeds united" to "LEE", "sheffield united" to "SHU",
    "afc bournemouth" to "BOU", "bournemouth" to "BOU", "ipswich town" to "IPS", "southampton" to "SOU",
    "real madrid" to "RMA", "atletico madrid" to "ATM", "atl\u00e9tico madrid" to "ATM",
    "athletic bilbao" to "ATH", "real sociedad" to "RSO", "real betis" to "BET", "barcelona" to "BAR",
    "fc barcelona" to "BAR", "bayern munich" to "FCB", "bayern m\u00fcnchen" to "FCB",
    "fc bayern m\u00fcnchen" to "FCB", "borussia dortmund" to "BVB", "bayer leverkusen" to "B04",
    "rb leipzig" to "RBL", "paris saint-germain" to "PSG", "paris saint germain" to "PSG", "paris sg" to "PSG",
    "olympique marseille" to "OM", "olympique lyonnais" to "OL", "inter milan" to "INT",
    "internazionale" to "INT", "inter" to "INT", "ac milan" to "MIL", "juventus" to "JUV", "as roma" to "ROM",
    "ss lazio" to "LAZ", "napoli" to "NAP", "ssc napoli" to "NAP", "ajax" to "AJA", "afc ajax" to "AJA",
    "psv" to "PSV", "psv eindhoven" to "PSV", "feyenoord" to "FEY", "az alkmaar" to "AZ", "fc twente" to "TWE",
    "fc utrecht" to "UTR", "sporting cp" to "SCP", "benfica" to "BEN", "sl benfica" to "BEN",
    "fc porto" to "POR", "celtic" to "CEL", "rangers" to "RAN", "galatasaray" to "GAL", "fenerbahce" to "FEN",
    "fenerbah\u00e7e" to "FEN", "boston celtics" to "BOS", "los angeles lakers" to "LAL", "la lakers" to "LAL",
    "los angeles clippers" to "LAC", "la clippers" to "LAC", "golden state warriors" to "GSW",
    "denver nuggets" to "DEN", "new york knicks" to "NYK", "brooklyn nets" to "BKN", "miami heat" to "MIA",
    "milwaukee bucks" to "MIL", "philadelphia 76ers" to "PHI", "oklahoma city thunder" to "OKC",
    "san antonio spurs" to "SAS", "new orleans pelicans" to "NOP", "portland trail blazers" to "POR",
    "minnesota timberwolves" to "MIN", "phoenix suns" to "PHX", "dallas mavericks" to "DAL",
    "houston rockets" to "HOU", "kansas city chiefs" to "KC", "buffalo bills" to "BUF",
    "san francisco 49ers" to "SF", "new england patriots" to "NE", "green bay packers" to "GB",
    "las vegas raiders" to "LV", "los angeles rams" to "LAR", "los angeles chargers" to "LAC",
    "new york giants" to "NYG", "new york jets" to "NYJ", "tampa bay buccaneers" to "TB",
    "new orleans saints" to "NO", "philadelphia eagles" to "PHI", "dallas cowboys" to "DAL",
    "baltimore ravens" to "BAL", "detroit lions" to "DET",
)

// Club prefixes and filler words skipped when comparing team names.
private val ignoredTeamWords: Set<String> = setOf(
    "fc", "cf", "afc", "sc", "ac", "as", "sv", "ssc", "club", "de", "the", "cd", "fk", "sk", "bk", "if", "sl",
)

/**
 * sportsTeamCode checks these words only as the second of exactly two tokens. For example,
 * "Riverton City" becomes R + CI = "RCI" instead of "RIV".
 */
private val clubSuffixes: Set<String> = setOf(
    "city", "united", "utd", "town", "county", "rovers", "athletic", "albion", "wanderers", "hotspur",
)

/**
 * Twelve distinct colours. sportsTeamFallbackColor picks one by hashing the team name, so a given
 * name always gets the same colour.
 */
private val teamPalette: List<Color> = listOf(
    4291301422L, 4278926737L, 4278223933L, 4285143962L, 4293284096L, 4278223759L,
    4279592384L, 4289533015L, 4281236786L, 4280825235L, 4287496192L, 4283315246L,
).map { Color(it) }

// Quality and backup markers trailing a channel name.
private val channelQualityTail: Regex = Regex(
    "(?:\\s+(?:hd|fhd|uhd|4k|sd|raw|\u1d3f\u1d2c\u1d42|\u1d34\u1d30|\u1da0\u1d34\u1d30|backup|\\+|1080p?|720p?))+\\s*$"
)

// Short "prefix:" / "prefix|" / "prefix\u00b7" label in front of a channel name.
private val channelLabelHead: Regex = Regex("^[^:|\u00b7]{1,24}[:|\u00b7]\\s*")

/**
 * Fixed width of the TV rail column in SportsRail.
 */
private val SportsRailWidth: Dp = 206.dp

/**
 * Height of the hero row. SportsHero also derives the 16:9 artwork width from it.
 */
private val SportsHeroHeight: Dp = 168.dp

internal val SportsRailDayIcon: ImageVector = Icons.Default.CalendarToday

internal val SportsRailTeamsIcon: ImageVector = Icons.Default.Star

/**
 * Icon of the team-pages pill that SportsPhoneFilters places after the "mine" filter.
 */
internal val SportsTeamPagesIcon: ImageVector = Icons.Default.Leaderboard

// Link titles that are promotions or settings rather than streams.
private val sportsNotAStream: Regex = Regex(
    "\ud83d\udd12|\\b(premium|upgrade|unlock|locked|subscribe|sale|black friday|discount|tip|donat\\w*|support the project|configure|settings|install)\\b"
)

/**
 * Matched against the lower-cased URI host as an exact string, so only the listed host names are
 * excluded and any other subdomain of them passes.
 */
private val sportsNotAStreamHosts: Set<String> = setOf(
    "google.com", "www.google.com", "ko-fi.com", "paypal.com", "www.paypal.com", "patreon.com", "www.patreon.com",
)

// Lower-cased country names in several languages mapped to their country codes.
private val countryCodes: Map<String, String> = buildMap<String, String> {
    // Maps every given name to one code. A name added twice keeps the code from the later call.
    fun add(code: String, vararg names: String) {
        for (name in names) put(name, code)
    }
    add("NL", "netherlands", "nederland", "holland")
    add("BE", "belgium", "belgie", "belgi\u00eb", "belgia", "belgique")
    add("DE", "germany", "duitsland", "deutschland", "tyskland")
    add("FR", "france", "frankrijk", "frankrike")
    add("ES", "spain", "spanje", "espa\u00f1a", "spania")
    add("IT", "italy", "italie", "itali\u00eb", "italia")
    add("PT", "portugal")
    // The three codes starting with "GB-" are not two letters, so sportsCountryFlag special-cases
    // them instead of building regional-indicator letters.
    add("GB-ENG", "england", "engeland")
    add("GB-SCT", "scotland", "schotland")
    add("GB-WLS", "wales")
    // "GB" is a plain two-letter code, so it goes through the regional-indicator path like every
    // other country.
    add("GB", "great britain", "united kingdom")
    add("IE", "ireland", "ierland", "republic of ireland")
    add("NO", "norway", "noorwegen", "norge")
    add("SE", "sweden", "zweden", "sverige")
    add("DK", "denmark", "denemarken", "danmark")
    add("FI", "finland", "suomi")
    add("IS", "iceland", "ijsland")
    add("PL", "poland", "polen", "polska")
    add("CZ", "czech republic", "czechia", "tsjechie", "tsjechi\u00eb")
    add("SK", "slovakia")
    add("AT", "austria", "oostenrijk", "\u00f6sterreich")
    add("CH", "switzerland", "zwitserland", "schweiz")
    add("HR", "croatia", "kroatie", "kroati\u00eb", "hrvatska")
    add("RS", "serbia", "servie", "servi\u00eb")
    add("SI", "slovenia")
    add("BA", "bosnia and herzegovina", "bosnia")
    add("ME", "montenegro")
    add("AL", "albania", "albanie", "albani\u00eb")
    add("MK", "north macedonia")
    add("GR", "greece", "griekenland")
    add("TR", "turkey", "turkiye", "t\u00fcrkiye", "turkije")
    add("HU", "hungary", "hongarije")
    add("RO", "romania", "roemenie", "roemeni\u00eb")
    add("BG", "bulgaria", "bulgarije")
    add("UA", "ukraine", "oekraine", "oekra\u00efne")
    add("GE", "georgia")
    add("AM", "armenia")
    add("AZ", "azerbaijan")
    add("IL", "israel")
    add("CY", "cyprus")
    add("LU", "luxembourg", "luxemburg")
    add("EE", "estonia")
    add("LV", "latvia")
    add("LT", "lithuania")
    add("US", "usa", "united states")
    add("CA", "canada")
    add("MX", "mexico")
    add("BR", "brazil", "brazilie", "brazili\u00eb", "brasil")
    add("AR", "argentina", "argentinie", "argentini\u00eb")
    add("UY", "uruguay")
    add("CO", "colombia")
    add("CL", "chile")
    add("PE", "peru")
    add("EC", "ecuador")
    add("PY", "paraguay")
    add("VE", "venezuela")
    add("BO", "bolivia")
    add("JP", "japan")
    add("KR", "south korea", "korea republic")
    add("CN", "china")
    add("AU", "australia", "australie", "australi\u00eb")
    add("NZ", "new zealand", "nieuw-zeeland")
    add("IN", "india")
    add("PK", "pakistan")
    add("BD", "bangladesh")
    add("LK", "sri lanka")
    add("AF", "afghanistan")
    add("ZA", "south africa", "zuid-afrika")
    add("ZW", "zimbabwe")
    add("SA", "saudi arabia")
    add("QA", "qatar")
    add("AE", "united arab emirates", "uae")
    add("IR", "iran")
    add("IQ", "iraq")
    add("JO", "jordan")
    add("EG", "egypt")
    add("MA", "morocco", "marokko")
    add("TN", "tunisia")
    add("DZ", "algeria")
    add("NG", "nigeria")
    add("GH", "ghana")
    add("SN", "senegal")
    add("CM", "cameroon", "kameroen")
    add("CI", "ivory coast", "cote d'ivoire")
}

// Youth, women's and reserve-side markers at the end of a team name.
private val sportsTeamSuffix: Regex = Regex("(\\s+(u\\d{2}|women|(\\(w\\))|a|xi|w))+$")

data class SportsMatch(
    val id: String,
    val title: String,
    val home: SportsTeam,
    val away: SportsTeam,
    val score: String,
    val clock: String,
    val status: String,
    val league: String,
    val venue: String,
    val logoUrl: String,
    val formUrl: String,
    val isLive: Boolean,
    val isFinished: Boolean,
    val isLiveGame: Boolean,
    val isPostponed: Boolean,
    val isDateUnknown: Boolean,
    val isEarlier: Boolean,
    val isFormWin: Boolean,
    val sortTime: Long
)

data class SportsTeam(
    val name: String,
    val score: String,
    val result: String,
    val action: String,
    val logoUrl: String = ""
)

data class SportsChannel(
    val id: String,
    val title: String,
    val requestUrl: String,
    val epgChannelId: String,
    val season: String,
    val subcategory: String,
    val logo: String,
    val searchName: String
)

/**
 * One pill button of the hero's action rail. It scales with press and focus, and its fill follows
 * focus first, then the primary flag, then the active flag.
 */
@Composable
private fun SportsHeroButton(action: SportsHeroAction, modifier: Modifier) {
    // Set only by onFocusChanged below. It drives the scale, the fill, the border and the content
    // colour.
    var isFocused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    // Uses the same interaction source that is passed to clickable, so presses on this Row feed
    // the 0.94 shrink.
    val isPressed by interactionSource.collectIsPressedAsState()
    // Shrinks while pressed, grows while focused
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.94f else if (isFocused) 1.06f else 1f,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 600f),
        label = "sports-hero-button"
    )
    // Focus wins over everything, so even the primary red button turns white while focused; an
    // active but unfocused button gets a brighter translucent fill.
    val backgroundColor by animateColorAsState(
        targetValue = when {
            isFocused -> Color.White
            action.primary -> LiveColors.liveRed
            action.active -> Color.White.copy(alpha = 0.2f)
            else -> Color.White.copy(alpha = 0.08f)
        },
        animationSpec = tween(durationMillis = 140),
        label = "sports-hero-button-bg"
    )
    // Near-black content on the white focused fill, and white content on every unfocused fill.
    val contentColor = if (isFocused) Color(0xFF0B0B0D) else Color.White

    Row(
        modifier = modifier
            .graphicsLayer {
                // Scaling inside graphicsLayer changes only drawing, so neighbouring buttons do
                // not move when this one grows or shrinks.
                scaleX = scale
                scaleY = scale
            }
            .height(38.dp)
            .then(if (action.iconOnly) Modifier.widthIn(min = 38.dp) else Modifier)
            .clip(RoundedCornerShape(50))
            .background(backgroundColor)
            .border(
                1.dp,
                if (action.active && !isFocused) Color.White.copy(alpha = 0.4f) else Color.Transparent,
                RoundedCornerShape(50)
            )
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = action.onClick
            )
            .padding(
                horizontal = if (action.iconOnly) 10.dp else if (action.primary) 18.dp else 14.dp
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only an icon-only button gives the icon a content description. Otherwise the label Text
        // beside it already carries the name.
        Icon(
            imageVector = action.icon,
            contentDescription = if (action.iconOnly) action.label else null,
            modifier = Modifier.size(18.dp),
            tint = contentColor
        )
        // Labels are capped at 180dp and one line, so long labels end in an ellipsis rather than
        // widening the rail.
        if (!action.iconOnly) {
            Text(
                text = action.label,
                modifier = Modifier
                    .padding(start = 7.dp)
                    .widthIn(max = 180.dp),
                color = contentColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * One chip of the jump row: a live dot, a label and an optional count. Focus makes it white and 6%
 * larger, and selection alone gives a faint fill and border.
 */
@Composable
private fun SportsJumpChipView(
    chip: SportsJumpChip,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.06f else 1f,
        animationSpec = tween(150, easing = FastOutSlowInEasing),
        label = "sports-jump-scale",
    )
    val textColor = if (focused) Color(0xFF0B0B0D) else LiveColors.fg
    // Focus takes precedence over selection, and an unselected, unfocused chip keeps a faint 7%
    // white fill.
    val bg = when {
        focused -> Color.White
        selected -> Color.White.copy(alpha = 0.18f)
        else -> Color.White.copy(alpha = 0.07f)
    }
    // The border shows only on a selected chip without focus, so the selected one stays marked
    // while focus is elsewhere.
    val borderColor = when {
        selected && !focused -> Color.White.copy(alpha = 0.35f)
        else -> Color.Transparent
    }
    Row(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .height(30.dp)
            .clip(RoundedCornerShape(50))
            .background(bg)
            .border(1.dp, borderColor, RoundedCornerShape(50))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A red dot leads the label of chips flagged live.
        if (chip.live) {
            Box(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(7.dp)
                    .background(LiveColors.liveRed, CircleShape),
            )
        }
        Text(
            text = chip.label,
            color = textColor,
            fontSize = 12.sp,
            fontWeight = if (focused || selected) FontWeight.SemiBold else FontWeight.Medium,
            lineHeight = 14.sp,
            maxLines = 1,
        )
        // The count is hidden when it is zero or negative; a positive count follows the label in a
        // muted colour.
        if (chip.count > 0) {
            Text(
                text = chip.count.toString(),
                modifier = Modifier.padding(start = 6.dp),
                color = if (focused) Color(0xFF45454C) else LiveColors.fgMute,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * Horizontal row of jump chips under an upper-cased title. Its key handler sends Up and Down to
 * the caller, hands Left on the first chip to onLeftEdge, and keeps Right on the last chip inside
 * the row.
 */
@Composable
fun SportsJumpChips(
    chips: List<SportsJumpChip>,
    selectedId: String,
    title: String,
    focusRequester: FocusRequester,
    onSelect: (String) -> Unit,
    onUp: () -> Unit,
    onDown: () -> Unit,
    onLeftEdge: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val layoutDirection = LocalLayoutDirection.current
    // The key handler below needs the layout direction; it is read once here instead of inside
    // each chip.
    val isRtl = layoutDirection == LayoutDirection.Rtl
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 18.dp, top = 6.dp, bottom = 2.dp)
            .testTag("sports-jump"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Upper-cased with the device default locale, so the result follows locale-specific case
        // rules.
        Text(
            text = title.uppercase(Locale.getDefault()),
            modifier = Modifier.padding(end = 10.dp),
            color = LiveColors.fgMute,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.2.sp,
            maxLines = 1,
        )
        // Only the chips scroll; the title stays fixed at the start.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // key(chip.rowId) ties each chip's remembered focus and scale state to its row id, so
            // the state follows the chip when the list is reordered.
            chips.forEachIndexed { index, chip ->
                key(chip.rowId) {
                    SportsJumpChipView(
                        chip = chip,
                        selected = chip.rowId == selectedId,
                        modifier = Modifier.then(
                            if (index == 0) {
                                // Only the first chip carries the caller's FocusRequester, so
                                // requesting it lands focus at the start of the row.
                                Modifier.focusRequester(focusRequester)
                            } else {
                                Modifier
                            }
                        ).onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // Only KeyDown events reach this point. The key is first passed
                            // through mirrorHorizontalForRtl together with isRtl, then matched.
                            when (mirrorHorizontalForRtl(event.key, isRtl)) {
                                // Up and Down are consumed and given to the caller, so focus
                                // leaves the row by the caller's rules, not by default focus
                                // search.
                                Key.DirectionUp -> {
                                    onUp()
                                    true
                                }
                                Key.DirectionDown -> {
                                    onDown()
                                    true
                                }
                                // Left on the first chip is consumed and reported as the left
                                // edge. On any other chip it returns false, so the default focus
                                // move to the previous chip runs.
                                Key.DirectionLeft -> if (index == 0) {
                                    onLeftEdge()
                                    true
                                } else {
                                    false
                                }
                                // Swallow Right on the last chip so focus stays in the row.
                                Key.DirectionRight -> index == chips.lastIndex
                                else -> false
                            }
                        }.testTag("sports-jump-${chip.rowId}"),
                        onClick = { onSelect(chip.rowId) },
                    )
                }
            }
        }
    }
}

/**
 * Phone toolbar in one horizontally scrolling row, in this order: the day picker, then each filter
 * (with the team-pages pill after "mine"), then the multiview and recordings tools when their
 * callbacks are given.
 */
@Composable
internal fun SportsPhoneFilters(
    dayLabel: String,
    daySelected: Boolean,
    filters: List<SportsRailEntry>,
    onDayPickerClick: () -> Unit,
    onFilterClick: (String) -> Unit,
    onMultiviewClick: (() -> Unit)?,
    onRecordingsClick: (() -> Unit)?,
    multiviewLabel: String,
    recordingsLabel: String,
    modifier: Modifier = Modifier,
    onTeamPagesClick: (() -> Unit)? = null,
    teamPagesLabel: String = "",
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 14.dp, vertical = 8.dp)
            .testTag("sports-toolbar"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The day pill is passed by position. Its selection follows daySelected, and its compact
        // flag is named.
        SportsPill(
            dayLabel,
            Icons.Default.CalendarToday,
            Modifier.testTag("sports-day-picker"),
            daySelected,
            true,
            compact = true,
            onClick = onDayPickerClick,
        )
        // Each filter pill gets either a sport thumbnail, a red live dot or its plain icon, in
        // that order of preference.
        filters.forEach { entry ->
            val logo = entry.sport
            // A positive count is appended after two spaces, so label "All" with count 12 shows
            // "All  12". A null or zero count adds nothing.
            SportsPill(
                label = entry.label + (entry.count?.takeIf { it > 0 }?.let { "  $it" } ?: ""),
                icon = if (logo == null && !entry.liveDot) entry.icon else null,
                selected = entry.selected,
                onClick = { onFilterClick(entry.key) },
                modifier = Modifier.testTag("sports-filter-${entry.key}"),
                leadingContent = if (logo != null) {
                    { SportsThumb(sport = logo, size = 22.dp) }
                } else if (entry.liveDot) {
                    { Box(Modifier.size(8.dp).clip(CircleShape).background(Color(0xFFFF3B30))) }
                } else {
                    // With no sport and no live dot, the pill falls back to its icon argument
                    // instead of leading content.
                    null
                },
                compact = true,
            )
            // The team-pages shortcut follows the "mine" filter pill.
            if (entry.key == "mine" && onTeamPagesClick != null) {
                // Appears only when the entry key is "mine" and a team-pages callback is given,
                // and only once per matching entry.
                SportsPill(
                    label = teamPagesLabel,
                    icon = SportsTeamPagesIcon,
                    onClick = onTeamPagesClick,
                    modifier = Modifier.testTag("sports-tool-teams"),
                    compact = true,
                )
            }
        }
        // A null callback hides the tool entirely rather than showing a disabled pill.
        if (onMultiviewClick != null) {
            SportsPill(
                label = multiviewLabel,
                icon = Icons.Default.GridView,
                onClick = onMultiviewClick,
                toolAction = true,
                modifier = Modifier.testTag("sports-tool-multiview"),
                compact = true,
            )
        }
        if (onRecordingsClick != null) {
            SportsPill(
                label = recordingsLabel,
                icon = Icons.Default.VideoLibrary,
                onClick = onRecordingsClick,
                toolAction = true,
                modifier = Modifier.testTag("sports-tool-recordings"),
                compact = true,
            )
        }
    }
}


/**
 * The sports rail beside the guide on a TV: its section [title], then a row per entry (the
 * selected one marked, an entry with a chevron opens a picker); a row takes the entry's focus.
 */
@Composable
internal fun SportsRail(
    title: String,
    entries: List<SportsRailEntry>,
    onClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fixed-width, full-height column that scrolls vertically when the entries outgrow the screen.
    Column(
        modifier = modifier
            .width(SportsRailWidth)
            .fillMaxHeight()
            .background(LiveColors.panelDeep)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 8.dp, vertical = 12.dp)
            .testTag("sports-rail"),
    ) {
        Text(
            text = title.uppercase(Locale.getDefault()),
            modifier = Modifier.padding(start = 10.dp, bottom = 6.dp),
            color = LiveColors.fgMute,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.2.sp,
            maxLines = 1,
        )
        // Keyed by entry key, so each row's focus and nudge state survives changes to the list.
        entries.forEach { entry ->
            key(entry.key) {
                // An entry that carries a FocusRequester is attached to it, letting the caller
                // move focus straight to that row.
                SportsRailItem(
                    entry,
                    Modifier
                        .then(entry.focus?.let { Modifier.focusRequester(it) } ?: Modifier)
                        .testTag("sports-rail-${entry.key}"),
                ) { onClick(entry.key) }
            }
        }
    }
}

// One row of the sports rail: a focus-driven background, a nudge animation, a leading icon, a label,
// detail text, a count and an optional chevron.
@Composable
private fun SportsRailItem(
    entry: SportsRailEntry,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Set by onFocusChanged below and copied into isFocused for the colour and nudge logic.
    var focused by remember { mutableStateOf(false) }
    val isFocused = focused
    // Focus paints the row white; a selected, unfocused row gets a faint fill, and every other row
    // is transparent.
    val bg by animateColorAsState(
        targetValue = when {
            isFocused -> Color.White
            entry.selected -> Color.White.copy(alpha = 0.11f)
            else -> Color.Transparent
        },
        animationSpec = tween(140),
        label = "sports-rail-bg",
    )
    val fg = if (isFocused) Color(0xFF0B0B0D) else LiveColors.fg
    val fgDim = if (isFocused) Color(0xFF45454C) else LiveColors.fgDim
    // Springs between 0 and 1. It is multiplied by 3dp as a horizontal translation, so the focused
    // row slides 3dp without changing the layout.
    val nudge by animateFloatAsState(
        targetValue = if (isFocused) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 500f),
        label = "sports-rail-nudge",
    )
    val shape = RoundedCornerShape(10.dp)
    // The white bar marks selection only while the row lacks focus, because the white focus fill
    // already marks it otherwise.
    val showAccent = entry.selected && !isFocused
    Row(
        modifier = modifier
            .graphicsLayer { translationX = 3.dp.toPx() * nudge }
            .padding(vertical = 2.dp)
            .fillMaxWidth()
            .heightIn(min = if (entry.detail != null) 48.dp else 40.dp)
            .clip(shape)
            .background(bg)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The accent bar is always laid out and only its colour changes, so labels line up whether
        // or not it is shown.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(22.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (showAccent) Color.White else Color.Transparent),
        )
        Spacer(Modifier.width(7.dp))
        // Leading visual by priority: sport thumbnail, then live dot, then icon. An entry with
        // none of these shows nothing here.
        when {
            entry.sport != null -> SportsThumb(entry.sport, 24.dp)
            entry.liveDot -> Box(
                modifier = Modifier.size(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    Modifier
                        .size(9.dp)
                        .background(LiveColors.liveRed, CircleShape)
                )
            }
            entry.icon != null -> Icon(entry.icon, null, modifier = Modifier.size(20.dp), tint = fg)
        }
        Column(
            modifier = Modifier.weight(1f).padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = entry.label,
                fontSize = 14.sp,
                fontWeight = if (entry.selected || isFocused) FontWeight.SemiBold else FontWeight.Medium,
                color = fg,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 17.sp,
            )
            // The second line appears only when there is detail text, live detail text, or both.
            if (entry.detail != null || entry.liveDetail != null) {
                Row(verticalAlignment = Alignment.Top) {
                    if (entry.detail != null) {
                        Text(
                            text = entry.detail,
                            fontSize = 11.sp,
                            color = fgDim,
                            modifier = Modifier.weight(1f, fill = false),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            lineHeight = 14.sp,
                        )
                    }
                    if (entry.liveDetail != null) {
                        // The " · " separator is added only when detail text precedes it. Live
                        // detail is red, darker while focused so it stays readable on white.
                        Text(
                            text = (if (entry.detail != null) " · " else "") + entry.liveDetail,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = if (isFocused) Color(0xFFC62828) else Color(0xFFFF6B60),
                            maxLines = 1,
                            lineHeight = 14.sp,
                        )
                    }
                }
            }
        }
        // Unlike the jump chips, a count of zero is still shown here; only a null count is hidden.
        if (entry.count != null) {
            Text(
                text = entry.count.toString(),
                fontSize = 12.sp,
                color = fgDim,
                modifier = Modifier.padding(start = 6.dp)
            )
        }
        // The chevron marks entries that open a picker.
        if (entry.chevron) {
            Icon(
                Icons.Filled.ExpandMore,
                null,
                modifier = Modifier.padding(start = 4.dp).size(18.dp),
                tint = fg,
            )
        }
    }
}

// Channel naming.




/**
 * Colour for a team: a usable colour read from its [badge] wins, then a known team colour,
 * then a fallback derived from [name] that differs from [avoid]. Changes are animated.
 */
@Composable
fun rememberSportsTeamColor(name: String, badge: String?, avoid: Color? = null): State<Color> {
    // Captured during composition, because the effect below needs a Context for
    // SportsTeamColors.load.
    val context = LocalContext.current
    // Recomputed only when the name or the colour to avoid changes.
    val fallback = remember(name, avoid) { sportsTeamFallbackColor(name, avoid) }
    // Reset whenever the badge changes, starting from the value SportsTeamColors has cached for
    // that badge.
    var found by remember(badge) { mutableStateOf(SportsTeamColors.cached(badge)) }
    // Restarts for each new badge. With no badge, or one SportsTeamColors already reports as
    // known, nothing is loaded and found keeps its cached value.
    LaunchedEffect(badge) {
        if (badge == null) return@LaunchedEffect
        if (SportsTeamColors.known(badge)) return@LaunchedEffect
        // Cancellation is rethrown so that leaving composition or changing the badge still stops
        // the coroutine; this is the same exception type that coroutine cancellation uses on the
        // JVM. Any other failure leaves found null.
        found = try {
            SportsTeamColors.load(context, badge)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
    // Colours that are too dark or too light to read are ignored.
    val usable = found?.takeIf { it.luminance() in 0.025f..0.8f }
    // Stores a usable badge colour under the team name, so later SportsTeamColors.forTeam lookups
    // for that name can find it.
    LaunchedEffect(usable, name) {
        if (usable != null) SportsTeamColors.store(name, usable)
    }
    // Remembered per name and badge, so the lookup repeats when the badge changes.
    val known = remember(name, badge) { SportsTeamColors.forTeam(name) }
    // A usable badge colour wins, then a known team colour, then the name-hash fallback. Every
    // switch between them animates over 320ms.
    return animateColorAsState(
        targetValue = usable ?: known ?: fallback,
        animationSpec = tween(durationMillis = 320),
        label = "sports-team-colour",
    )
}

/**
 * Mark shown beside a team: the given [badge], a country flag, or a cached badge; otherwise a
 * badge is resolved in the background and [SportsTeamMark.None] is shown until it arrives.
 */
@Composable
fun rememberSportsTeamMark(name: String, badge: String?, sport: GuideSport?): State<SportsTeamMark> {
    // Chosen in this order: the given badge, then a flag for a national-team name, then a badge
    // SportsTeamBadges already has cached. The result is null when all three are missing.
    val initial: SportsTeamMark? = remember(name, badge) {
        if (badge != null) {
            SportsTeamMark.Badge(badge)
        } else {
            sportsCountryFlag(name)?.let { SportsTeamMark.Flag(it) }
                ?: SportsTeamBadges.cached(name)?.let { SportsTeamMark.Badge(it) }
        }
    }
    // Recreated when the name or badge changes. It starts at the initial mark, or at None.
    val mark = remember(name, badge) {
        mutableStateOf<SportsTeamMark>(initial ?: SportsTeamMark.None)
    }
    // The background lookup runs only when nothing was found during composition. It restarts when
    // the name or the sport changes.
    if (initial == null) {
        LaunchedEffect(name, sport) {
            val resolved = try {
                // A null sport is passed as an empty sport name. Cancellation is rethrown; other
                // failures count as no badge.
                SportsTeamBadges.resolve(name, sport?.name.orEmpty())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            // A failed or empty lookup keeps the current mark, so the team stays on None and shows
            // its name.
            if (resolved != null) {
                mark.value = SportsTeamMark.Badge(resolved)
            }
        }
    }
    return mark
}

/**
 * Compact channel name: quality markers and country/provider prefixes are dropped, while a
 * "4K" that is part of the channel name stays.
 */
fun sportsChannelBadge(name: String): String {
    // A head is stripped only when a ':', '|' or '·' appears after 1 to 24 other characters. For
    // example, "NL: sport 1 hd" becomes "sport 1 hd" on the first pass.
    val cleaned = name.trim().let { s ->
        // Peel up to three stacked prefixes ("UK SPORTS 4K |" = tag, bar, unlabelled flag).
        var out = s
        // Each of the three passes strips at most one head. Once nothing matches, the remaining
        // passes leave the text unchanged.
        repeat(3) {
            val stripped = out.replaceFirst(channelLabelHead, "")
            // A strip that would leave only blanks is rejected. For example, "Sport:" keeps its
            // text instead of becoming empty.
            if (stripped != out && stripped.isNotBlank()) out = stripped
        }
        out
    }
    // channelQualityTail matches one or more whitespace-led markers at the very end, written in
    // lower case. Continuing the example, "sport 1 hd" becomes "sport 1".
    val stripped = cleaned.replaceLiteral(channelQualityTail, "").trim()
    // Never return an empty badge: a channel that is all "HD" keeps its raw name.
    return stripped.ifBlank { name.trim() }
}

/**
 * Kickoff countdown for [start], or null when it has already started or is more than 3 hours
 * away.
 */
@Composable
fun sportsCountdown(start: Long, now: Long): String? {
    // Milliseconds until kickoff; this value is negative once the event has started.
    val delta = start - now
    // Rounds up to whole minutes. A delta of 61,000ms gives (61,000 + 59,999) / 60,000 = 2
    // minutes.
    val minutes = ((delta + 59_999L) / 60_000L)
    // The upper bound is inclusive. Exactly 3 hours ahead gives 180 minutes, shown as 3 hours and
    // 0 minutes, while a single millisecond more returns null.
    if (start <= now || delta > 3 * 3_600_000L) return null
    // Under an hour uses the minutes string. Otherwise minutes are split into hours and remaining
    // minutes, so 90 becomes 1 and 30.
    return if (minutes < 60) stringResource(R.string.sports_in_minutes, minutes.toInt())
    else stringResource(R.string.sports_in_hours, (minutes / 60).toInt(), (minutes % 60).toInt())
}

/**
 * Flag emoji for a national-team name, or null when the name (without a trailing club token
 * such as fc/ac) is not in [countryCodes].
 */
fun sportsCountryFlag(name: String): String? {
    val trimmed = name.trim()
    // Youth, women's and reserve markers are removed after lower-casing, so "Netherlands U21"
    // becomes "netherlands" and maps to NL.
    val cleaned = trimmed.lowercase().replaceLiteral(sportsTeamSuffix, "").trim()
    // Names not in the table, including club names, return null here.
    val code = countryCodes[cleaned] ?: return null
    // England, Scotland and Wales use tag-sequence flags; other codes map letter by letter to
    // regional indicator symbols.
    when (code) {
        "GB-ENG" -> return "🏴" + "\uDB40\uDC67\uDB40\uDC62\uDB40\uDC65\uDB40\uDC6E\uDB40\uDC67\uDB40\uDC7F"
        "GB-SCT" -> return "🏴" + "\uDB40\uDC67\uDB40\uDC62\uDB40\uDC73\uDB40\uDC63\uDB40\uDC74\uDB40\uDC7F"
        "GB-WLS" -> return "🏴" + "\uDB40\uDC67\uDB40\uDC62\uDB40\uDC77\uDB40\uDC6C\uDB40\uDC73\uDB40\uDC7F"
    }
    // Each code letter is offset from the regional indicator for 'A'. For "NL", 'N' gives 0x1F1E6
    // + 13 and 'L' gives 0x1F1E6 + 11, and the two symbols together render as the flag.
    return buildString {
        code.forEach { appendCodePoint(0x1F1E6 + (it - 'A')) }
    }
}


/**
 * Row ids that sportsHubRows assigns. They hold the same strings as the SPORTS_ROW_* constants
 * above.
 */
internal const val LiveSportsHubRowId = "live-now"

internal const val StartingSoonRowId = "starting-soon"

internal const val LiveChannelRowId = "live-channels"

// Starting-soon horizon: events this far ahead or sooner count as "starting soon".
internal val StartingSoonHorizonMs = 3 * 60 * 60 * 1000L

/**
 * Builds the hub rows from events at time now. The order is: live, starting soon, then one row per
 * competition (byCompetition) or per GuideSport, then live channel-only events. A row is added
 * only when it has events, and each row is capped by sportsHubRow.
 */
internal fun sportsHubRows(
    events: List<SportsGuideEvent>,
    now: Long,
    byCompetition: Boolean,
    labels: SportsHubLabels
): List<SportsGuideRow> {
    // Only events that have a channel now, are not finished, and are on air, scheduled now or
    // still ahead are considered. Every row below draws from this list.
    val items = events.filter {
        it.hasChannels(now) && !it.isFinished &&
            (it.isOnAir(now) || it.isScheduledNow(now) || it.programme.startUtcMillis > now)
    }
    // "Live now" lists on-air events by prominence, then events scheduled now by start time;
    // channel-only events on air get their own row at the end.
    val ordered = items
        .filter { it.isOnAir(now) && !it.channelOnly }
        .sortedWith(
            compareByDescending<SportsGuideEvent> { it.prominence }
                .thenBy { it.programme.startUtcMillis }
                .thenBy { it.id }
        )
    // On-air events are followed by events scheduled now in start order. An event that is both on
    // air and scheduled now appears twice here, and distinctBy below keeps its first, on-air
    // place.
    val liveOrdered = ordered + items
        .filter { it.isScheduledNow(now) && it.channelOnly.not() }
        .sortedBy { it.programme.startUtcMillis }
    // Channel-only events on air go only to the last row. They never enter the live, starting-soon
    // or sport rows.
    val channelsLive = items.filter { it.isOnAir(now) && it.channelOnly }
    // Strictly in the future, not on air and not scheduled now, and at most the horizon away. One
    // starting exactly 3 hours ahead is included; one starting a millisecond later is not.
    val soon = items.filter {
        !it.isOnAir(now) && !it.isScheduledNow(now) && it.programme.startUtcMillis > now &&
            it.programme.startUtcMillis - now <= StartingSoonHorizonMs
    }.sortedWith(
        compareBy<SportsGuideEvent> { it.programme.startUtcMillis }
            .thenByDescending { it.prominence }
            .thenBy { it.id }
    )
    // All non-channel events: current ones first, then by start time, prominence (highest first)
    // and id. This ordering is used by both grouping modes.
    val sports = items.filter { !it.channelOnly }.sortedWith(
        compareBy<SportsGuideEvent> {
            if (it.isOnAir(now) || it.isScheduledNow(now)) 0 else 1
        }.thenBy { it.programme.startUtcMillis }
            .thenByDescending { it.prominence }
            .thenBy { it.id }
    )
    return buildList {
        // The live row keeps only the first occurrence of each event id.
        if (liveOrdered.isNotEmpty()) {
            add(
                sportsHubRow(
                    LiveSportsHubRowId,
                    labels.live,
                    liveOrdered.distinctBy { it.id }
                )
            )
        }
        if (soon.isNotEmpty()) add(sportsHubRow(StartingSoonRowId, labels.soon, soon))
        // Competition rows are keyed by a non-blank competition, else a non-blank fixture league,
        // else the sport title. They are ordered by their most prominent event, then by their
        // earliest start.
        if (byCompetition) {
            sports.groupBy { it.competition?.takeIf { name -> name.isNotBlank() }
                ?: it.fixture?.league?.takeIf { league -> league.isNotBlank() }
                ?: it.sport.title
            }
                .entries
                .sortedWith(
                    compareByDescending<Map.Entry<String, List<SportsGuideEvent>>> {
                        it.value.maxOf { event -> event.prominence }
                    }.thenBy {
                        it.value.minOf { event -> event.programme.startUtcMillis }
                    }
                )
                .forEach { (key, values) ->
                    add(sportsHubRow("competition-${key.lowercase()}", key, values))
                }
        } else {
            // Sport rows follow the declaration order of GuideSport, and each row's id is the enum
            // constant's name.
            GuideSport.entries.forEach { sport ->
                val values = sports.filter { it.sport == sport }
                if (values.isNotEmpty()) add(sportsHubRow(sport.name, sport.title, values))
            }
        }
        // Added last, so live channel-only events always sit below every sport row.
        if (channelsLive.isNotEmpty()) {
            add(sportsHubRow(LiveChannelRowId, labels.channels, channelsLive))
        }
    }
}

/**
 * Keeps at most the first 60 events but passes the full count. For example, a row of 75 events
 * holds 60 events with a count of 75.
 */
private fun sportsHubRow(
    id: String,
    title: String,
    events: List<SportsGuideEvent>
): SportsGuideRow = SportsGuideRow(
    id,
    title,
    if (events.size > 60) events.take(60) else events,
    events.size
)

/**
 * Counts the events the rail shows, per sport and in total. The result has a null key for all
 * sports together, plus one key for each sport that has events.
 */
internal fun sportsRailCounts(
    events: List<SportsGuideEvent>,
    now: Long,
    wholeDay: Boolean = false
): Map<GuideSport?, SportsRailCount> {
    // Whole-day rails count only on-air events as live; otherwise events scheduled now count too.
    fun live(event: SportsGuideEvent): Boolean =
        event.isOnAir(now) || !wholeDay && event.isScheduledNow(now)

    // A whole-day count takes every non-channel event regardless of time. Otherwise the same time
    // filter as sportsHubRows applies, minus channel-only events.
    val visibleEvents = if (wholeDay) {
        events.filter { !it.channelOnly }
    } else {
        events.filter {
            it.hasChannels(now) && !it.isFinished &&
                (it.isOnAir(now) || it.isScheduledNow(now) || it.programme.startUtcMillis > now) &&
                !it.channelOnly
        }
    }
    // A sport with no visible events gets no key at all, not a zero count.
    val counts = HashMap<GuideSport?, SportsRailCount>()
    // The null key holds the total across all sports, with its live part counted by live() above.
    counts[null] = SportsRailCount(visibleEvents.size, visibleEvents.count { live(it) })
    visibleEvents.groupBy { it.sport }.forEach { (sport, list) ->
        counts[sport] = SportsRailCount(list.size, list.count { live(it) })
    }
    return counts
}

// Short upper-case code for a team: a known club's code, else one built from the name's words.
internal fun sportsTeamCode(name: String): String {
    // An exact match on the trimmed, lower-cased name in teamCodes wins before any splitting.
    val clean = name.trim()
    teamCodes[clean.lowercase(Locale.ROOT)]?.let { return it }
    // Splits on spaces, hyphens, dots and slashes. Tokens that do not start with a letter or digit
    // are dropped, as are the ignored club words; "FC Harbor" leaves only "Harbor".
    val tokens = clean.split(' ', '-', '.', '/')
        .map { it.trim() }
        .filter { it.isNotBlank() && it[0].isLetterOrDigit() }
        .filterNot { it.lowercase() in ignoredTeamWords }
    // Examples: "Harbor" gives "HAR" from one token; "North Bay Falcons" gives "NBF" from three
    // initials; "Lakeside Falcons" gives "LAK" because "Falcons" is not a club suffix.
    val code = when {
        // When every token was filtered out, the raw letters and digits are used instead, so "FC"
        // alone still gives "FC".
        tokens.isEmpty() -> clean.filter { it.isLetterOrDigit() }.take(3)
        tokens.size == 1 -> tokens[0].take(3)
        tokens.size >= 3 -> tokens.take(3)
            .joinToString("") { token -> token.take(1) }
        tokens[1].lowercase() in clubSuffixes -> tokens[0].take(1) + tokens[1].take(2)
        else -> tokens[0].take(3)
    }.uppercase(Locale.ROOT)
    // A name with no letters or digits at all ends up as "?".
    return code.ifBlank { "?" }
}



/**
 * Returns a palette colour chosen from the trimmed, lower-cased name, so the same team gets the
 * same colour on every screen.
 */
internal fun sportsTeamFallbackColor(name: String, avoid: Color? = null): Color {
    val hash = name.trim().lowercase(Locale.ROOT).hashCode()
    // floorMod keeps the index in 0 to 11 even when the hash is negative.
    val index = Math.floorMod(hash, teamPalette.size)
    val color = teamPalette[index]
    if (color != avoid) return color
    // If the pick equals the colour to avoid, the index moves 5 places. The twelve palette values
    // differ, so the second pick never equals the first one.
    return teamPalette[Math.floorMod(index + 5, teamPalette.size)]
}



// First stream that looks directly playable: not external, a media URL scheme, a host
// that is not excluded, not a configure page, and no non-stream wording in its text.
internal fun sportsWatchStream(streams: List<SportsAddonStream>): SportsAddonStream? =
    streams.firstNotNullOfOrNull { stream ->
        if (stream.external) return@firstNotNullOfOrNull null
        // A URL that URI cannot parse makes the stream count as not playable, and the search moves
        // to the next stream.
        val uri = runCatching { URI(stream.url.trim()) }.getOrNull() ?: return@firstNotNullOfOrNull null
        // Only http, https, rtmp and rtsp pass; a missing scheme is rejected as well.
        if (uri.scheme?.lowercase(Locale.ROOT) !in setOf("http", "https", "rtmp", "rtsp")) {
            return@firstNotNullOfOrNull null
        }
        // A URI without a host, such as an opaque one, ends with an empty host and is skipped.
        val host = uri.host?.lowercase(Locale.ROOT).orEmpty()
        if (host.isEmpty() || host in sportsNotAStreamHosts) return@firstNotNullOfOrNull null
        // Slashes are trimmed first, so a path beginning with "/configure" (with any suffix) is
        // caught.
        val path = uri.path?.trim('/')?.lowercase(Locale.ROOT).orEmpty()
        if (path.startsWith("configure")) return@firstNotNullOfOrNull null
        // The name and the description are joined and lower-cased. The wording regex then matches
        // whole words anywhere in the combined text, so "Premium link" is rejected.
        val text = "${stream.name} ${stream.description.orEmpty()}".lowercase(Locale.ROOT)
        if (sportsNotAStream.containsMatchIn(text)) return@firstNotNullOfOrNull null
        stream
    }

/**
 * Keeps events that were already shown in their earlier positions when rows refresh, so focus and
 * scrolling do not jump. Events new to a row go after the known ones.
 */
fun stabilizeSportsRows(
    previous: List<SportsGuideRow>,
    next: List<SportsGuideRow>,
): List<SportsGuideRow> {
    // On first load there is nothing to keep stable, so next is returned as is.
    if (previous.isEmpty()) return next

    // Rows are matched by id. A row with no earlier counterpart is returned unchanged.
    val previousById = previous.associateBy { it.id }
    return next.map { row ->
        val prior = previousById[row.id] ?: return@map row
        // First position of each event id in the previous row.
        val priorOrder = HashMap<String, Int>(prior.events.size shl 1)
        prior.events.forEachIndexed { index, event ->
            priorOrder.putIfAbsent(event.id, index)
        }
        // Only events seen before survive this filter, in their old order. Events dropped from
        // next stay dropped.
        val reordered = row.events
            .filter { priorOrder.containsKey(it.id) }
            .sortedBy { priorOrder.getValue(it.id) }

        // When every event is old and already in the old order, the row instance itself is
        // returned unchanged.
        val stablePrefixMatches = reordered.size == row.events.size &&
            reordered.map { it.id } == row.events.map { it.id }
        if (stablePrefixMatches) {
            row
        } else {
            // New events follow in their new order. For example, previous [A, B, C] and next [C,
            // A, D] give [A, C, D].
            val leftovers = row.events.filterNot { priorOrder.containsKey(it.id) }
            row.copy(events = reordered + leftovers)
        }
    }
}

/**
 * A team's round crest: the badge image at [url] loaded at [pixels] wide, or, with no badge or
 * while it loads, the team's code on its fallback colour.
 */
@Composable
fun SportsTeamBadge(name: String, url: String?, size: Dp, pixels: Int) {
    // Circle of the given size. Without a badge URL it is filled with the team's fallback colour,
    // and behind a badge it is transparent.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (url == null) sportsTeamFallbackColor(name) else Color.Transparent),
        contentAlignment = Alignment.Center,
    ) {
        if (url == null) {
            // The team code is sized at 30% of the circle, so a 40dp badge uses 12sp text.
            Text(
                text = sportsTeamCode(name),
                color = Color.White,
                fontSize = (size.value * 0.3f).sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        } else {
            // The request is decoded at the given pixel size. contentScale Fit keeps the whole
            // badge visible inside the circle.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(url).size(pixels).build(),
                contentDescription = name,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Hero panel of the sports hub: artwork on the start side, the focused event's texts and the action rail.
 */
@Composable
internal fun SportsHero(
    event: SportsGuideEvent,
    league: String,
    status: String,
    live: Boolean,
    summaryLine: String?,
    badges: List<String>,
    explainLabel: String,
    scoreLine: SportsScoreLine?,
    artworkWidthFraction: Float,
    actions: List<SportsHeroAction>,
    primaryActionFocusRequester: FocusRequester,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    onTertiaryAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The direction is passed down to the action rail, which builds its key handlers from it.
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl
    val heroHeight = SportsHeroHeight
    // Fixed-height, rounded panel: the artwork comes first, then a column with the texts at the
    // top and the action rail at the bottom.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(heroHeight)
            .padding(horizontal = 18.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(LiveColors.panel)
            .testTag("sports-focus-preview"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Crossfades the artwork when the event changes. With a 168dp hero minus 12dp of padding,
        // the width is 156 × 16 / 9 ≈ 277dp.
        Crossfade(
            targetState = event,
            animationSpec = tween(220),
            // 16:9 artwork sized from the inner height (hero height minus the vertical padding)
            modifier = Modifier
                .fillMaxHeight()
                .width((heroHeight - 12.dp) * 16f / 9f)
                .clip(RoundedCornerShape(topStart = 14.dp, bottomStart = 14.dp)),
            label = "sports-hero-art"
        ) { current ->
            scoreCard(event = current, scoreLine = scoreLine, live = live, status = status)
        }
        // SpaceBetween pins the text block to the top and the action rail to the bottom, whatever
        // the number of text lines.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(start = 18.dp, top = 10.dp, end = 16.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // Remembered across events; it is restarted below each time the event id changes.
            val textFade = remember { Animatable(1f) }
            // Snaps to transparent and then eases back over 240ms, so the new texts fade in while
            // sliding 6 pixels.
            LaunchedEffect(event.id) {
                textFade.snapTo(0f)
                textFade.animateTo(1f, tween(240, easing = FastOutSlowInEasing))
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.graphicsLayer { alpha = textFade.value; translationX = (1f - textFade.value) * 6f }
            ) {
                // League tag capped at 260dp, followed by the status, which turns red while live.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = league.uppercase(Locale.getDefault()),
                        color = LiveColors.fg,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                        lineHeight = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .widthIn(max = 260.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color.White.copy(alpha = 0.12f))
                            .padding(horizontal = 6.dp, vertical = 3.dp)
                    )
                    Text(
                        text = status,
                        color = if (live) Color(0xFFFF6B60) else LiveColors.fgDim,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        modifier = Modifier.padding(start = 10.dp)
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 6.dp)
                ) {
                    // fill = false lets the title shrink to make room for the score, but never
                    // stretch past its text.
                    Text(
                        text = event.displayTitle(),
                        color = LiveColors.fg,
                        fontSize = 20.sp,
                        lineHeight = 24.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .testTag("sports-focus-preview-title")
                    )
                    if (scoreLine != null) {
                        Text(
                            text = scoreLine.text(),
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .testTag("sports-focus-preview-score")
                        )
                    }
                }
                if (summaryLine != null) {
                    Text(
                        text = summaryLine,
                        color = LiveColors.fgDim,
                        fontSize = 12.sp,
                        lineHeight = 15.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 3.dp)
                    )
                }
                // Shows the explain label and at most two badges. For example, five badges show
                // the first two and "+3".
                if (badges.isNotEmpty()) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(top = 5.dp)
                    ) {
                        Text(text = explainLabel, color = LiveColors.fgMute, fontSize = 11.sp, maxLines = 1)
                        badges.take(2).forEach { badge ->
                            Text(
                                text = badge,
                                color = LiveColors.fg,
                                fontSize = 11.sp,
                                lineHeight = 13.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier
                                    .padding(start = 6.dp)
                                    .widthIn(max = 150.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color.White.copy(alpha = 0.1f))
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                            )
                        }
                        if (badges.size > 2) {
                            Text(
                                text = "+${badges.size - 2}",
                                color = LiveColors.fgDim,
                                fontSize = 11.sp,
                                modifier = Modifier.padding(start = 6.dp)
                            )
                        }
                    }
                }
            }
            // Hosts the action rail; the rail takes its direction and its three callbacks from
            // this hero.
            BoxWithConstraints {
                SportsHeroActionRail(
                    actions = actions,
                    artworkWidthFraction = artworkWidthFraction,
                    primaryActionFocusRequester = primaryActionFocusRequester,
                    isRtl = isRtl,
                    onPrimaryAction = onPrimaryAction,
                    onSecondaryAction = onSecondaryAction,
                    onTertiaryAction = onTertiaryAction
                )
            }
        }
    }
}

/** The hero's artwork: the event's art, else its sport's thumb, with the status over it. */
@Composable
private fun scoreCard(event: SportsGuideEvent, scoreLine: SportsScoreLine?, live: Boolean, status: String) {
    // Tinted box behind the artwork, so an event without art still shows a filled panel.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White.copy(alpha = 0.06f)),
        contentAlignment = Alignment.Center
    ) {
        val art = event.artwork
        // Blank or missing artwork falls back to the sport's thumbnail at 56dp.
        if (!art.isNullOrBlank()) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(art).build(),
                contentDescription = event.displayTitle(),
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            SportsThumb(event.sport, 56.dp)
        }
        // The status label sits at the bottom start, with the score appended after two spaces when
        // known. The label is red while live and dark otherwise.
        Text(
            text = if (scoreLine != null) "$status  ${scoreLine.text()}" else status,
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(if (live) LiveColors.liveRed else Color.Black.copy(alpha = 0.6f))
                .padding(horizontal = 6.dp, vertical = 2.dp)
        )
    }
}

/** The hero's buttons in a row; the first takes [primaryActionFocusRequester]. */
@Composable
private fun SportsHeroActionRail(
    actions: List<SportsHeroAction>,
    artworkWidthFraction: Float,
    primaryActionFocusRequester: FocusRequester,
    isRtl: Boolean,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    onTertiaryAction: () -> Unit,
) {
    // Buttons are spaced 8dp apart in a single row.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.testTag("sports-hero-actions")
    ) {
        // The key handler is remembered per button. It is rebuilt only when the direction, the
        // index, the action list or one of the three callbacks changes.
        actions.forEachIndexed { index, action ->
            val keys = remember(isRtl, index, actions, onPrimaryAction, onSecondaryAction, onTertiaryAction) {
                SportsHubSportsHeroClosure1x2x4x1x1x1x1x1(
                    isRtl, onPrimaryAction, onSecondaryAction, index, onTertiaryAction, actions
                )
            }
            // Only the first button is bound to the primary FocusRequester, so requesting it
            // focuses the start of the rail.
            SportsHeroButton(
                action,
                Modifier
                    .then(if (index == 0) Modifier.focusRequester(primaryActionFocusRequester) else Modifier)
                    .onPreviewKeyEvent(keys)
            )
        }
    }
}

/** The event's title as shown: "Home vs Away" for a matchup, else its own title. */
internal fun SportsGuideEvent.displayTitle(): String =
    teamNames().takeIf { it.size == 2 }?.let { "${it[0]} vs ${it[1]}" } ?: title

/** The score as shown, home first. */
internal fun SportsScoreLine.text(): String = "$home - $away"

/**
 * Name of the channel a card shows. While on air, the first channel available now is used;
 * otherwise the first listed channel. Then the first possible channel, shortened with
 * sportsChannelBadge, and last the first addon source's name. Returns null when all are missing.
 */
fun SportsGuideEvent.cardChannel(now: Long): String? {
    val channel = (if (isOnAir(now)) availableChannels(now) else channels).firstOrNull()
        ?: possibleChannels.firstOrNull()
    return channel?.name?.let { sportsChannelBadge(it) }
        ?: addonSources.firstOrNull()?.addonName
}

/**
 * Finished is checked first, so a finished event reports Finished even if it is still on air.
 */
fun SportsGuideEvent.cardStatus(now: Long): SportsCardStatus {
    // The order matters: Finished, then Live, then Soon, then Later.
    if (isFinished) {
        return SportsCardStatus.Finished
    }
    // An event scheduled now counts as live even before it is reported on air.
    if (isOnAir(now) || isScheduledNow(now)) {
        return SportsCardStatus.Live
    }
    // Starting within the next three hours
    return if (programme.startUtcMillis > now && programme.startUtcMillis - now <= 10_800_000L) {
        SportsCardStatus.Soon
    } else {
        SportsCardStatus.Later
    }
}

/**
 * Remembers each event's fixture by event id and puts recent remembered scores back on events
 * that arrive without them. Returns the given list unchanged when nothing was carried over.
 */
fun carrySportsFixtures(
    events: List<SportsGuideEvent>,
    memory: MutableMap<String, SportsFixture>,
    now: Long
): List<SportsGuideEvent> {
    // Tracks whether any event was replaced, so the original list can be returned when nothing
    // was.
    var changed = false
    val carried = events.map { original ->
        var event = original
        val fixture = event.fixture
        // Looked up before the branches below, which decide whether to read the memory or write to
        // it.
        val remembered = memory[event.id]
        // Remembered fixtures are only trusted for four hours
        if (fixture != null && fixture.homeScore == null && remembered?.homeScore != null &&
            remembered.id == fixture.id && now - remembered.observedAt < 14_400_000L
        ) {
            // Only the scores are copied back onto the current fixture; the memory entry and its
            // observedAt stay as they were, so the carried score expires four hours after it was
            // observed.
            event = event.copy(
                fixture = fixture.copy(homeScore = remembered.homeScore, awayScore = remembered.awayScore)
            )
            changed = true
        } else if (fixture != null) {
            memory[event.id] = fixture
        } else {
            // An event that arrives with no fixture gets the remembered one back in full, if it
            // was observed less than four hours ago.
            val stored = memory[event.id]?.takeIf { now - it.observedAt < 14_400_000L }
            if (stored != null) {
                event = event.copy(fixture = stored)
                changed = true
            }
        }
        event
    }
    // Keep the memory bounded to 4000 entries
    if (memory.size > 4000) {
        memory.keys.toList().take(memory.size - 4000).forEach { memory.remove(it) }
    }
    // Returning the same list instance when nothing changed lets callers detect "no change" by
    // identity.
    return if (changed) carried else events
}

/**
 * Home and away names, only when teamNames returns exactly two.
 */
fun SportsGuideEvent.matchupTeams(): Pair<String, String>? =
    teamNames().takeIf { it.size == 2 }?.let { it[0] to it[1] }

// Draws one sports event: a split home/away layout when the event is a team matchup,
// otherwise the general event artwork.
@Composable
fun SportsEventVisual(
    event: SportsGuideEvent,
    modifier: Modifier = Modifier,
    size: DpSize? = null,
    focused: Boolean = false,
    line: SportsScoreLine? = null
) {
    // Remembered per id, title and team artwork. Channel-only and network events never get split
    // art, even if their title names two teams.
    val teams = remember(event.id, event.title, event.teamArtwork) {
        if (event.channelOnly || event.isNetwork()) null else event.matchupTeams()
    }
    teams?.let {
        val (home, away) = it
        // A matchup draws the split art and returns early. It does not use the size argument, and
        // focus selects the split art's large layout.
        return SportsSplitArt(
            home,
            away,
            event.teamArtwork?.homeBadge,
            event.teamArtwork?.awayBadge,
            modifier,
            focused,
            line,
            event.sport
        )
    }
    // Any other event uses the general artwork with its size, focus and score.
    EventArtwork(event, modifier, size, focused, line)
}

/**
 * Draws a home/away matchup: two team marks side by side, with a score or "VS" badge centred
 * between them. The marks switch from name to flag or badge as they are found, and the accent
 * colours animate.
 */
@Composable
fun SportsSplitArt(
    homeName: String,
    awayName: String,
    homeLogo: String?,
    awayLogo: String?,
    modifier: Modifier = Modifier,
    large: Boolean,
    line: SportsScoreLine?,
    sport: GuideSport?,
) {
    // Fetched once per composition of this art and reused for the accent colours and the initial
    // marks.
    val sportsProvider = remember { SportsUiProvider.get() }
    // The accent colour is used only to choose dark or white text for a team shown by name.
    val homeColor = animateColorAsState(
        targetValue = Color(sportsTeamAccent(homeName, sport, sportsProvider)),
        animationSpec = tween(durationMillis = 520),
        label = "sports-split-home",
    )
    val awayColor = animateColorAsState(
        targetValue = Color(sportsTeamAccent(awayName, sport, sportsProvider)),
        animationSpec = tween(durationMillis = 520),
        label = "sports-split-away",
    )
    // Starts from the mark available immediately. The resolved mark then replaces it, and the
    // lookup restarts when the name or logo changes.
    val homeMark by produceState(
        initialValue = sportsTeamInitialMark(homeName, sportsProvider),
        key1 = homeName, key2 = homeLogo,
    ) { value = resolveSportsTeamMark(homeName, homeLogo) }
    val awayMark by produceState(
        initialValue = sportsTeamInitialMark(awayName, sportsProvider),
        key1 = awayName, key2 = awayLogo,
    ) { value = resolveSportsTeamMark(awayName, awayLogo) }
    BoxWithConstraints(
        modifier = modifier
            .semantics { contentDescription = "$homeName versus $awayName compact team marks" },
    ) {
        val heroHeight = maxHeight
        // The mark size is the smaller of a height share and 27% of the width. For a large 160dp ×
        // 300dp box: min(73.6, 81) = 73.6dp.
        val markSize = minOf(
            heroHeight * if (large) 0.46f else 0.50f,
            maxWidth * 0.27f,
        )
        val topPadding = heroHeight * 0.03f
        // The bottom padding leaves room for the card's status overlay and is larger on the small
        // layout.
        val bottomPadding = heroHeight * if (large) 0.12f else 0.17f
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = topPadding,
                    bottom = bottomPadding,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The full home name goes in as the abbreviation; SportsTeamName derives the short
            // code from it.
            SportsTeamSide(
                abbreviation = homeName,
                mark = homeMark,
                logoLuminance = homeColor.value.readableText(),
                nameSize = markSize,
                compact = large,
                modifier = Modifier.weight(1f),
            )
            // A gap of 10% of the width keeps the two sides apart for the centrepiece.
            Spacer(Modifier.width(this@BoxWithConstraints.maxWidth * 0.10f))
            SportsTeamSide(
                abbreviation = awayName,
                mark = awayMark,
                logoLuminance = awayColor.value.readableText(),
                nameSize = markSize,
                compact = large,
                modifier = Modifier.weight(1f),
            )
        }
        // Centerpiece: the score line when there is one, otherwise a "VS" badge,
        // lifted so it sits centred on the team row.
        val centerModifier = Modifier
            .align(Alignment.Center)
            .padding(bottom = bottomPadding - topPadding)
        // The bottom padding equal to bottomPadding minus topPadding raises the centred piece by
        // half that amount, which is the centre of the padded team row; with large at 160dp, that
        // is 14.4dp of padding and a 7.2dp lift.
        if (line != null) {
            Text(
                text = line.text(),
                color = Color.White,
                fontSize = if (large) 24.sp else 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = if (large) 28.sp else 18.sp,
                letterSpacing = 0.5.sp,
                maxLines = 1,
                modifier = centerModifier
                    .clip(RoundedCornerShape(if (large) 10.dp else 7.dp))
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color(0xE6202024),
                                Color(0xF00B0B0D),
                            ),
                        ),
                    )
                    .border(
                        1.dp,
                        Color.White.copy(alpha = 0.18f),
                        RoundedCornerShape(if (large) 10.dp else 7.dp),
                    )
                    .padding(
                        horizontal = if (large) 12.dp else 8.dp,
                        vertical = if (large) 4.dp else 2.dp,
                    )
                    .testTag("sports-split-score"),
            )
        } else {
            // Without a score, a small dark circle with "VS" sits between the teams.
            Box(
                modifier = centerModifier
                    .size(if (large) 30.dp else 20.dp)
                    .clip(CircleShape)
                    .background(Color(0xCC0B0B0D))
                    .border(1.dp, Color.White.copy(alpha = 0.28f), CircleShape)
                    .testTag("sports-split-versus"),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "VS",
                    color = Color.White.copy(alpha = 0.92f),
                    fontSize = if (large) 10.sp else 7.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = if (large) 12.sp else 8.sp,
                    letterSpacing = 0.4.sp,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Sport thumbnail when a sport is given, otherwise a generic football icon in the foreground
 * colour.
 */
@Composable
fun SportsSportIcon(sport: GuideSport?, size: Dp) {
    val thumb = sport
    if (thumb != null) {
        SportsThumb(sport = thumb, size = size)
    } else {
        Icon(
            imageVector = Icons.Default.SportsSoccer,
            contentDescription = null,
            modifier = Modifier.size(size),
            tint = LiveColors.fg,
        )
    }
}

/**
 * Team name — bold team code above a thin accent rule, with the full
 * team name underneath.
 */
@Composable
private fun SportsTeamName(name: String, color: Color, large: Boolean) {
    // Recomputed only when the name changes.
    val letters = remember(name) { sportsTeamCode(name) }
    Column(
        modifier = Modifier.padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = letters,
            color = color,
            fontSize = if (large) 30.sp else 21.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = if (large) 34.sp else 24.sp,
            letterSpacing = (-0.5).sp,
            maxLines = 1,
        )
        // A short bar in the text colour at 85% alpha separates the code from the full name.
        Box(
            modifier = Modifier
                .padding(top = if (large) 4.dp else 2.dp)
                .width(if (large) 26.dp else 14.dp)
                .height(if (large) 3.dp else 2.dp)
                .background(color.copy(alpha = 0.85f), RoundedCornerShape(2.dp)),
        )
        Text(
            text = name,
            color = color.copy(alpha = 0.92f),
            fontSize = if (large) 14.sp else 10.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = if (large) 17.sp else 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = if (large) 4.dp else 2.dp),
        )
    }
}

@Composable
private fun SportsTeamSide(abbreviation: String, mark: SportsTeamMark, logoLuminance: Color, nameSize: Dp, compact: Boolean, modifier: Modifier) {
    // Crossfades whenever the mark changes, for example from name to badge once the badge is
    // found.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Crossfade(targetState = mark, animationSpec = tween(220), label = "sports-team-mark") { selectedMark ->
            when (selectedMark) {
                is SportsTeamMark.Badge -> {
                    Box(
                        modifier = Modifier
                            .size(nameSize)
                            .drawWithCache {
                                // The shadow brush is built in drawWithCache and is rebuilt only
                                // when the size changes. Its centre sits at 62% of the height, so
                                // the shadow falls below the badge.
                                val colors = listOf(
                                    Color.Black.copy(alpha = 0.38f),
                                    Color.Transparent
                                )
                                val shadowBrush = Brush.radialGradient(
                                    colors = colors,
                                    center = Offset(size.width / 2f, size.height * 0.62f),
                                    radius = size.minDimension * 0.58f
                                )
                                onDrawBehind { drawRect(shadowBrush) }
                            }
                            .testTag("sports-team-badge"),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge uses 92% of the mark box, leaving a margin for the shadow. The
                        // large layout decodes at 192 pixels, the small one at 128.
                        SportsTeamBadge(
                            abbreviation,
                            selectedMark.url,
                            nameSize * 0.92f,
                            if (compact) 192 else 128
                        )
                    }
                }
                is SportsTeamMark.Flag -> {
                    Box(
                        modifier = Modifier.size(nameSize).testTag("sports-team-flag"),
                        contentAlignment = Alignment.Center
                    ) {
                        // Converts 78% of the mark size from dp to sp with the current density, so
                        // the flag emoji fills about the same box as a badge.
                        val flagFontSize = with(LocalDensity.current) { (nameSize * 0.78f).toSp() }
                        Text(
                            selectedMark.emoji,
                            fontSize = flagFontSize,
                            lineHeight = flagFontSize,
                            softWrap = false,
                            maxLines = 1
                        )
                    }
                }
                // With no mark, the team shows its code and name in a colour readable on its
                // accent.
                SportsTeamMark.None -> SportsTeamName(abbreviation, logoLuminance, compact)
            }
        }
    }
}

/**
 * Near-black on light colours (luminance above 0.5) and white otherwise; for example, white gives
 * dark text.
 */
private fun Color.readableText(): Color =
    if (luminance() > 0.5f) Color(0xFF0B0B0D) else Color.White
