package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Row key for the row of events already in progress. These row keys act as identifiers, so
 * renaming one changes any lookup or saved state that uses the old value.
 */
internal const val SPORTS_ROW_LIVE: String = "live-now"

/**
 * Row key for events beginning within SPORTS_SOON_WINDOW_MS of now.
 */
internal const val SPORTS_ROW_SOON: String = "starting-soon"

/**
 * Row key for the row of live channels, as opposed to the event rows.
 */
internal const val SPORTS_ROW_CHANNELS: String = "live-channels"

/**
 * Filter key for the user's own selection.
 */
internal const val SPORTS_FILTER_MINE: String = "mine"

// Three hours, in milliseconds.
internal const val SPORTS_SOON_WINDOW_MS: Long = 3L * 60L * 60L * 1000L

/**
 * The most entries one sports row may hold.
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
 * Word endings such as "city" or "united". These are kept apart from ignoredTeamWords, which holds
 * prefixes and filler, so a suffix can be handled separately from a prefix.
 */
private val clubSuffixes: Set<String> = setOf(
    "city", "united", "utd", "town", "county", "rovers", "athletic", "albion", "wanderers", "hotspur",
)

/**
 * Twelve colours, built with Color(Long), which reads each number as packed ARGB. The values are
 * opaque here, and the list order fixes which colour a given index picks.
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
 * Fixed width of the side rail.
 */
private val SportsRailWidth: Dp = 206.dp

/**
 * Fixed height of the hero area.
 */
private val SportsHeroHeight: Dp = 168.dp

/**
 * Rail icon for the by-day entry.
 */
private val SportsRailDayIcon: ImageVector = Icons.Default.CalendarToday

/**
 * Rail icon for the followed-teams entry.
 */
private val SportsRailTeamsIcon: ImageVector = Icons.Default.Star

/**
 * Icon for the team pages entry.
 */
private val SportsTeamPagesIcon: ImageVector = Icons.Default.Leaderboard

// Link titles that are promotions or settings rather than streams.
private val sportsNotAStream: Regex = Regex(
    "\ud83d\udd12|\\b(premium|upgrade|unlock|locked|subscribe|sale|black friday|discount|tip|donat\\w*|support the project|configure|settings|install)\\b"
)

/**
 * The set holds bare host names, not suffixes. The www and non-www forms are listed separately, so
 * a host only counts when it matches one of these entries in full.
 */
private val sportsNotAStreamHosts: Set<String> = setOf(
    "google.com", "www.google.com", "ko-fi.com", "paypal.com", "www.paypal.com", "patreon.com", "www.patreon.com",
)

// Lower-cased country names in several languages mapped to their country codes.
private val countryCodes: Map<String, String> = buildMap<String, String> {
    // Each name becomes its own key, so one code can have many spellings. If a name is repeated in
    // a later call, that later call's code wins, because put overwrites.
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
    // England, Scotland and Wales get subdivision codes of their own. A name only falls back to
    // plain "GB" when it is one of the whole-kingdom names below.
    add("GB-ENG", "england", "engeland")
    add("GB-SCT", "scotland", "schotland")
    add("GB-WLS", "wales")
    // Only "great britain" and "united kingdom" lead here. "england" and the other home nations
    // resolve to their own codes above.
    add("GB", "great britain", "united kingdom")
    // "republic of ireland" is a key of its own. Keys are matched whole, so it has to be listed
    // alongside "ireland".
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
    // Both "usa" and "united states" map to "US". Keys are full lower-cased names, not
    // abbreviations in general.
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
    // "uae" is the only other abbreviation key besides "usa".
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
    // This key keeps its apostrophe and carries no accent. A name spelled any other way will not
    // match it.
    add("CI", "ivory coast", "cote d'ivoire")
}

// Youth, women's and reserve-side markers at the end of a team name.
private val sportsTeamSuffix: Regex = Regex("(\\s+(u\\d{2}|women|(\\(w\\))|a|xi|w))+$")
