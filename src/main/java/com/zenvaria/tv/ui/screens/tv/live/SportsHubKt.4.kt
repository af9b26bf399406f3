package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.SportsTeamBadges
import com.zenvaria.tv.util.replaceLiteral
import java.util.concurrent.CancellationException

// Channel naming.

/** Trailing quality markers, provider tags and bracketed tails of a channel title; a bare `4K`
 *  is left in place. */
private val channelQualityTail = Regex(
    """\s*(?:""" +
        """[([]?(?:hd50|hd60|hevc|hdr10|hdr|sdr|dvbs|dvbs2x|dvbc|iptv|web|raw|backup)\b[)\]]?""" +
        """|[([](?:uhd|ultra\s?hd|hd|fhd|sd|h265|h\.265|h264|h\.264|x265|x264)\b[)\]]?""" +
        """|\b(?:hd|fhd|full\s?hd|uhd|ultra\s?hd|hevc|h265|h\.265|h264|h\.264|x265|x264|hdr10|hdr|dv|backup|hfr)\b""" +
        """|[(\[].{0,30}$""" +
        """)\s*$""",
    RegexOption.IGNORE_CASE,
)

/** Leading provider labels such as "FR: ", "DE | " or a bare "|". */
private val channelLabelHead = Regex(
    """^\s*[a-z]{2,4}\s*[:|\-]\s*|^\s*[|]+\s*""",
    RegexOption.IGNORE_CASE,
)

/**
 * Matches only a separate trailing word at the very end. "Ghana FC" loses "fc", but "Ghanafc" is
 * unchanged.
 */
private val sportsTeamSuffix = Regex("""\s+(fc|ac|afc|cf|sc|bc|fk|sk|ssc|if)$""")

/**
 * Colour for a team: a usable colour read from its [badge] wins, then a known team colour,
 * then a fallback derived from [name] that differs from [avoid]. Changes are animated.
 */
@Composable
fun rememberSportsTeamColor(name: String, badge: String?, avoid: Color? = null): State<Color> {
    val context = LocalContext.current
    val fallback = remember(name, avoid) { sportsTeamFallbackColor(name, avoid) }
    // Keyed on badge so a new badge starts from its cached colour rather than the previous
    // badge's. A cached hit shows at once with no loading step.
    var found by remember(badge) { mutableStateOf(SportsTeamColors.cached(badge)) }
    LaunchedEffect(badge) {
        if (badge == null) return@LaunchedEffect
        // The load is skipped once the badge has been looked up before. The cached value from
        // above is then all there is.
        if (SportsTeamColors.known(badge)) return@LaunchedEffect
        // Cancellation is rethrown so the effect stops cleanly when badge changes or the
        // composable leaves. Any other failure gives null, and the known or fallback colour is
        // used instead.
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
    // The usable colour is saved under the team name. This lets forTeam supply it later for the
    // same team when no badge is given.
    LaunchedEffect(usable, name) {
        if (usable != null) SportsTeamColors.store(name, usable)
    }
    // badge is part of the key, so the name lookup is read again after a badge change. That may
    // pick up a colour just stored for this name.
    val known = remember(name, badge) { SportsTeamColors.forTeam(name) }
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
    val initial: SportsTeamMark? = remember(name, badge) {
        if (badge != null) {
            SportsTeamMark.Badge(badge)
        } else {
            sportsCountryFlag(name)?.let { SportsTeamMark.Flag(it) }
                ?: SportsTeamBadges.cached(name)?.let { SportsTeamMark.Badge(it) }
        }
    }
    // Keyed like initial, so a new name or badge resets the mark instead of keeping an earlier
    // team's badge.
    val mark = remember(name, badge) {
        mutableStateOf<SportsTeamMark>(initial ?: SportsTeamMark.None)
    }
    // The background resolve runs only when no badge, flag or cached badge is available. If
    // initial becomes non-null on a later composition, the effect leaves composition and is
    // cancelled.
    if (initial == null) {
        LaunchedEffect(name, sport) {
            val resolved = try {
                SportsTeamBadges.resolve(name, sport?.name)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            // A failed or empty resolve leaves the mark as None rather than clearing it.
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
    // Trimming first lets the anchored label pattern see the real start of the title.
    val cleaned = name.trim().let { s ->
        // Peel up to three stacked prefixes ("UK SPORTS 4K |" = tag, bar, unlabelled flag).
        var out = s
        // The loop always runs three passes. Once no label matches, the remaining passes change
        // nothing.
        repeat(3) {
            val stripped = out.replaceFirst(channelLabelHead, "")
            // A strip is kept only when something non-blank remains. A name that is nothing but a
            // label keeps its text.
            if (stripped != out && stripped.isNotBlank()) out = stripped
        }
        out
    }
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
    val delta = start - now
    // Rounds up to whole minutes, so any part of a minute counts as one. For example, 90 000 ms
    // gives (90 000 + 59 999) / 60 000 = 2, and 1 ms gives 1. Kickoff never shows as "0 minutes".
    val minutes = ((delta + 59_999L) / 60_000L)
    // The 3-hour limit is inclusive. Exactly 10 800 000 ms ahead still passes and gives 180
    // minutes, which shows as 3 h 0 min.
    if (start <= now || delta > 3 * 3_600_000L) return null
    return if (minutes < 60) stringResource(R.string.sports_in_minutes, minutes.toInt())
    else stringResource(R.string.sports_in_hours, (minutes / 60).toInt(), (minutes % 60).toInt())
}

/**
 * Flag emoji for a national-team name, or null when the name (without a trailing club token
 * such as fc/ac) is not in [countryCodes].
 */
fun sportsCountryFlag(name: String): String? {
    val trimmed = name.trim()
    // The suffix pattern is lowercase only, so the name is lowercased first. For example, "Ghana
    // FC" becomes "ghana".
    val cleaned = trimmed.lowercase().replaceLiteral(sportsTeamSuffix, "").trim()
    val code = countryCodes[cleaned] ?: return null
    // England, Scotland and Wales use tag-sequence flags; other codes map letter by letter to
    // regional indicator symbols.
    when (code) {
        "GB-ENG" -> return "🏴" + "\uDB40\uDC67\uDB40\uDC62\uDB40\uDC65\uDB40\uDC6E\uDB40\uDC67\uDB40\uDC7F"
        "GB-SCT" -> return "🏴" + "\uDB40\uDC67\uDB40\uDC62\uDB40\uDC73\uDB40\uDC63\uDB40\uDC74\uDB40\uDC7F"
        "GB-WLS" -> return "🏴" + "\uDB40\uDC67\uDB40\uDC62\uDB40\uDC77\uDB40\uDC6C\uDB40\uDC73\uDB40\uDC7F"
    }
    return buildString {
        // Each letter of the code must be an uppercase A–Z. It is shifted onto the regional
        // indicator range, so "FR" becomes U+1F1EB U+1F1F7.
        code.forEach { appendCodePoint(0x1F1E6 + (it - 'A')) }
    }
}

/**
 * Keys are lowercase with no club suffix, matching the cleaned name built in sportsCountryFlag.
 */
private val countryCodes = mapOf(
    "afghanistan" to "AF", "albania" to "AL", "algeria" to "DZ", "andorra" to "AD",
    "angola" to "AO", "argentina" to "AR", "armenia" to "AM", "aruba" to "AW", "australia" to "AU",
    "austria" to "AT", "azerbaijan" to "AZ", "bahrain" to "BH", "bangladesh" to "BD",
    "barbados" to "BB", "belarus" to "BY", "belgium" to "BE", "belize" to "BZ",
    "bolivia" to "BO", "bosnia" to "BA", "bosnia-herzegovina" to "BA", "brazil" to "BR",
    "bulgaria" to "BG", "burkina faso" to "BF", "cameroon" to "CM", "canada" to "CA",
    "cape verde" to "CV", "chile" to "CL", "china" to "CN", "colombia" to "CO",
    "congo" to "CD", "costa rica" to "CR", "croatia" to "HR", "cuba" to "CU",
    "cyprus" to "CY", "czechia" to "CZ", "czech republic" to "CZ", "denmark" to "DK",
    "ecuador" to "EC", "egypt" to "EG", "el salvador" to "SV", "england" to "GB-ENG",
    "estonia" to "EE", "eswatini" to "SZ", "ethiopia" to "ET", "finland" to "FI",
    "france" to "FR", "gabon" to "GA", "georgia" to "GE", "germany" to "DE",
    "ghana" to "GH", "greece" to "GR", "guatemala" to "GT", "haiti" to "HT",
    "honduras" to "HN", "hungary" to "HU", "iceland" to "IS", "india" to "IN",
    "indonesia" to "ID", "iran" to "IR", "iraq" to "IQ", "ireland" to "IE",
    "israel" to "IL", "italy" to "IT", "ivory coast" to "CI", "cote d'ivoire" to "CI",
    "jamaica" to "JM", "japan" to "JP", "jordan" to "JO", "kazakhstan" to "KZ",
    "kenya" to "KE", "korea" to "KR", "south korea" to "KR", "kosovo" to "XK",
    "kuwait" to "KW", "latvia" to "LV", "lebanon" to "LB", "libya" to "LY",
    "lithuania" to "LT", "luxembourg" to "LU", "malaysia" to "MY", "mali" to "ML",
    "malta" to "MT", "mexico" to "MX", "moldova" to "MD", "morocco" to "MA",
    "mozambique" to "MZ", "netherlands" to "NL", "holland" to "NL", "new zealand" to "NZ",
    "nigeria" to "NG", "north macedonia" to "MK", "northern ireland" to "GB-NIR",
    "norway" to "NO", "oman" to "OM", "pakistan" to "PK", "palestine" to "PS",
    "panama" to "PA", "paraguay" to "PY", "peru" to "PE", "philippines" to "PH",
    "poland" to "PL", "portugal" to "PT", "qatar" to "QA", "romania" to "RO",
    "russia" to "RU", "saudi arabia" to "SA", "scotland" to "GB-SCT", "senegal" to "SN",
    "serbia" to "RS", "siberia" to "RU", "singapore" to "SG", "slovakia" to "SK",
    "slovenia" to "SI", "south africa" to "ZA", "spain" to "ES", "sweden" to "SE",
    "switzerland" to "CH", "syria" to "SY", "tanzania" to "TZ", "thailand" to "TH",
    "tobago" to "TT", "trinidad" to "TT", "tunisia" to "TN", "turkey" to "TR",
    "türkiye" to "TR", "uganda" to "UG", "ukraine" to "UA", "united arab emirates" to "AE",
    "uae" to "AE", "uk" to "GB", "united kingdom" to "GB", "uruguay" to "UY",
    "uzbekistan" to "UZ", "venezuela" to "VE", "vietnam" to "VN", "wales" to "GB-WLS",
    "yemen" to "YE", "zambia" to "ZM", "zimbabwe" to "ZW",
)
