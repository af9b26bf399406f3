/*
 * Builds the ordered list of music catalog rows for a language tag, a date and an optional device
 * region, and picks localized titles for the personal rows. `rows` asks `country` for a region
 * code, and both go through `normalized` first. That region selects a chart query and local genre
 * rows from `LOCAL`. Then the general genre list is filtered by season, its titles are translated
 * by base language, and part of it is shuffled with a seed taken from the date. All state is
 * read-only lookup tables in the object, so calls need no order and equal inputs give equal rows.
 */
package com.zenvaria.tv.music

import java.time.LocalDate
import java.time.Month
import java.util.Locale
import kotlin.random.Random

/** Chart rows and localized titles for the music catalog. */
object ChartCatalog {
    /**
     * Number of filtered general rows kept in fixed order ahead of the year row. Only entries
     * after these are shuffled. The first three `GENERAL` entries are never removed by the season
     * filters, so top40, worldwide and new are always the pinned ones.
     */
    private const val PINNED_GENERAL = 3

    /**
     * Per-region data. `countryChart` is the search query for the country row and is the base of
     * the charts row query. Each `local` pair is display title to query, emitted in list order as
     * rows local0, local1 and so on.
     */
    private data class Local(
        val countryChart: String,
        val local: List<Pair<String, String>>,
    )

    /**
     * `key` is stable across languages, `title` is what is shown, and `query` is the search text;
     * every row built by `rows` gets a non-null query.
     */
    data class Row(val key: String, val title: String, val query: String?)

    /**
     * In every shown entry and in the English default, `because` carries one `%s` placeholder,
     * while `searches` and `mix` carry none.
     */
    data class PersonalTitles(
        val because: String,
        val searches: String,
        val mix: String,
    )

    /**
     * Keys are uppercase two-letter region codes. A region found in the language tag is only
     * accepted by `country` if it is a key here. The first of each pair is shown and the second is
     * searched. They often match, but some entries pair a native-script title with an English
     * query.
     */
    private val LOCAL = mapOf(
        "NL" to Local("Top Netherlands", listOf("Top 40 Nederland" to "Top 40 Nederland", "Nederlandse hits" to "Nederlandse hits", "Nederlandstalig" to "Nederlandstalig", "Nederhop" to "Nederhop", "Feestkrakers" to "Feest hits nederlands", "Top 2000" to "Top 2000")),
        "BE" to Local("Top Belgium", listOf("Ultratop 50" to "Ultratop 50", "Belgische hits" to "Belgische hits", "Vlaamse hits" to "Vlaamse hits", "Hits belges" to "Hits belges", "Nederlandstalig" to "Nederlandstalig")),
        "SR" to Local("Top Suriname", listOf("Surinaamse hits" to "Surinaamse muziek", "Kaseko" to "Kaseko", "Kawina" to "Kawina", "Nederlandse hits" to "Nederlandse hits")),
        "DE" to Local("Top Germany", listOf("Deutsche Hits" to "Deutsche Hits", "Deutschrap" to "Deutschrap", "Deutschpop" to "Deutschpop", "Schlager" to "Schlager", "Ballermann Hits" to "Ballermann", "Party Hits" to "Party Hits Deutsch")),
        "AT" to Local("Top Austria", listOf("Austropop" to "Austropop", "Deutsche Hits" to "Deutsche Hits", "Deutschrap" to "Deutschrap", "Schlager" to "Schlager")),
        "CH" to Local("Top Switzerland", listOf("Schweizer Hits" to "Schweizer Hits", "Mundart" to "Mundart", "Deutsche Hits" to "Deutsche Hits", "Rap français" to "Rap français")),
        "FR" to Local("Top France", listOf("Hits du moment" to "Hits du moment", "Rap français" to "Rap français", "Chanson française" to "Chanson française", "Variété française" to "Variété française", "Soirée" to "Soirée hits")),
        "ES" to Local("Top Spain", listOf("Éxitos España" to "Éxitos España", "Reggaetón" to "Reggaeton", "Pop español" to "Pop español", "Flamenco" to "Flamenco", "Fiesta" to "Fiesta latina")),
        "MX" to Local("Top Mexico", listOf("Regional mexicano" to "Regional mexicano", "Corridos" to "Corridos tumbados", "Banda" to "Banda", "Reggaetón" to "Reggaeton")),
        "AR" to Local("Top Argentina", listOf("Trap argentino" to "Trap argentino", "Cumbia" to "Cumbia", "Rock nacional" to "Rock nacional", "Cuarteto" to "Cuarteto")),
        "CO" to Local("Top Colombia", listOf("Reggaetón" to "Reggaeton", "Vallenato" to "Vallenato", "Salsa" to "Salsa", "Champeta" to "Champeta")),
        "IT" to Local("Top Italy", listOf("Hit italiane" to "Hit italiane", "Rap italiano" to "Rap italiano", "Pop italiano" to "Pop italiano", "Cantautori" to "Cantautori italiani")),
        "BR" to Local("Top Brasil", listOf("Sertanejo" to "Sertanejo", "Funk" to "Funk brasileiro", "Pagode" to "Pagode", "MPB" to "MPB", "Piseiro" to "Piseiro")),
        "PT" to Local("Top Portugal", listOf("Música portuguesa" to "Música portuguesa", "Fado" to "Fado", "Kizomba" to "Kizomba", "Rap tuga" to "Rap tuga")),
        "PL" to Local("Top Poland", listOf("Polskie hity" to "Polskie hity", "Polski rap" to "Polski rap", "Disco polo" to "Disco polo")),
        "TR" to Local("Top Turkey", listOf("Türkçe pop" to "Türkçe pop", "Türkçe rap" to "Türkçe rap", "Arabesk" to "Arabesk")),
        "RU" to Local("Top Russia", listOf("Русские хиты" to "Русские хиты", "Русский рэп" to "Русский рэп", "Русский поп" to "Русский поп")),
        "SA" to Local("Top Saudi Arabia", listOf("Arabic hits" to "Arabic hits", "Khaleeji" to "Khaleeji", "Arabic pop" to "Arabic pop")),
        "AE" to Local("Top United Arab Emirates", listOf("Arabic hits" to "Arabic hits", "Khaleeji" to "Khaleeji", "Bollywood" to "Bollywood")),
        "EG" to Local("Top Egypt", listOf("Mahraganat" to "Mahraganat", "Arabic hits" to "Arabic hits", "Arabic pop" to "Arabic pop")),
        "MA" to Local("Top Morocco", listOf("Rap marocain" to "Rap marocain", "Raï" to "Rai", "Chaabi" to "Chaabi")),
        "IN" to Local("Top India", listOf("Bollywood" to "Bollywood", "Punjabi" to "Punjabi hits", "Hindi hits" to "Hindi hits")),
        "PK" to Local("Top Pakistan", listOf("Coke Studio" to "Coke Studio", "Punjabi" to "Punjabi hits", "Urdu hits" to "Urdu hits")),
        "ID" to Local("Top Indonesia", listOf("Pop Indonesia" to "Pop Indonesia", "Dangdut" to "Dangdut", "Koplo" to "Dangdut koplo")),
        "PH" to Local("Top Philippines", listOf("OPM" to "OPM", "P-Pop" to "P-Pop", "OPM love songs" to "OPM love songs")),
        "JP" to Local("Top Japan", listOf("J-Pop" to "J-Pop", "Anime" to "Anime songs", "City pop" to "City pop")),
        "KR" to Local("Top South Korea", listOf("K-Pop" to "K-Pop", "K-R&B" to "Korean R&B", "K-Hip hop" to "Korean hip hop")),
        "TW" to Local("Top Taiwan", listOf("C-Pop" to "C-Pop", "Mandopop" to "Mandopop", "Cantopop" to "Cantopop")),
        "IL" to Local("Top Israel", listOf("להיטים ישראליים" to "Israeli hits", "פופ ישראלי" to "Israeli pop", "מזרחית" to "Mizrahi", "רוק ישראלי" to "Israeli rock", "היפ הופ ישראלי" to "Israeli rap", "קלאסיקות ישראליות" to "Israeli classics")),
        "GB" to Local("Top UK", listOf("UK hits" to "UK hits", "UK rap" to "UK rap", "Britpop" to "Britpop")),
        "IE" to Local("Top Ireland", listOf("Irish hits" to "Irish hits", "Irish pub songs" to "Irish pub songs", "UK hits" to "UK hits")),
        "US" to Local("Top USA", listOf("US hits" to "US hits", "Country" to "Country hits", "Hip hop USA" to "Hip hop hits")),
        "CA" to Local("Top Canada", listOf("Canadian hits" to "Canadian hits", "Country" to "Country hits", "Musique québécoise" to "Musique québécoise")),
        "AU" to Local("Top Australia", listOf("Aussie hits" to "Aussie hits", "Aussie rock" to "Aussie rock", "Triple J" to "Triple J hottest")),
        "NZ" to Local("Top New Zealand", listOf("Kiwi hits" to "New Zealand hits", "Aussie hits" to "Aussie hits")),
        "ZA" to Local("Top South Africa", listOf("Amapiano" to "Amapiano", "Gqom" to "Gqom", "SA hip hop" to "South African hip hop")),
        "NG" to Local("Top Nigeria", listOf("Afrobeats" to "Afrobeats", "Naija hits" to "Naija hits", "Amapiano" to "Amapiano")),
        "SE" to Local("Top Sweden", listOf("Svenska hits" to "Svenska hits", "Svensk hiphop" to "Svensk hiphop")),
        "NO" to Local("Top Norway", listOf("Norske hits" to "Norske hits", "Norsk rap" to "Norsk rap")),
        "DK" to Local("Top Denmark", listOf("Danske hits" to "Danske hits", "Dansk rap" to "Dansk rap")),
        "FI" to Local("Top Finland", listOf("Suomi hitit" to "Suomi hitit", "Suomirap" to "Suomirap")),
    )

    /**
     * Only consulted when building `countryName`. Since US and GB are also in `LOCAL`, it only
     * affects the visible fallback name when the localized display name is unusable.
     */
    private val CHART_NAMES = mapOf("US" to "USA", "GB" to "UK")
    /**
     * Looked up first by the whole normalized tag, then by base language. For example, plain "pt"
     * resolves to BR.
     */
    private val LANGUAGE_COUNTRY = mapOf("nl" to "NL", "de" to "DE", "fr" to "FR", "es" to "ES", "it" to "IT", "pt-BR" to "BR", "pt-PT" to "PT", "pt" to "BR", "pl" to "PL", "tr" to "TR", "ru" to "RU", "ar" to "SA", "hi" to "IN", "ja" to "JP", "ko" to "KR", "zh" to "TW", "en-GB" to "GB", "en" to "US", "sv" to "SE", "nb" to "NO", "da" to "DK", "fi" to "FI", "id" to "ID", "he" to "IL")
    /**
     * Looked up by full tag before base language, so "pt-PT" gets its own title while other
     * Portuguese tags share the "pt" one. Languages missing here fall back to "Charts".
     */
    private val CHARTS_TITLES = mapOf("nl" to "Hitlijsten", "fr" to "Classements", "es" to "Listas de éxitos", "it" to "Classifiche", "pt" to "Paradas", "pt-PT" to "Tabelas", "pl" to "Listy przebojów", "tr" to "Listeler", "ru" to "Чарты", "ar" to "الأكثر استماعًا", "ja" to "チャート", "ko" to "차트", "zh" to "排行榜", "he" to "מצעדים")
    /**
     * `%s` is filled with the country name in the user's language. Languages without an entry get
     * "Top " plus that name.
     */
    private val COUNTRY_TOP = mapOf("he" to "המובילים ב%s")
    /**
     * Order matters: the first `PINNED_GENERAL` surviving entries stay on top. The key doubles as
     * row key and translation key, and the English label is both the fallback title and the search
     * query.
     */
    private val GENERAL = listOf("top40" to "Top 40", "worldwide" to "Top Worldwide", "new" to "New releases", "viral" to "Viral hits", "gym" to "Gym hits", "workout" to "Workout", "running" to "Running", "chill" to "Chill", "party" to "Party", "throwback" to "Throwback", "80s" to "80s hits", "90s" to "90s hits", "2000s" to "2000s hits", "2010s" to "2010s hits", "hiphop" to "Hip hop", "rnb" to "R&B", "dance" to "Dance hits", "house" to "House", "techno" to "Techno", "edm" to "EDM", "rock" to "Rock", "classicrock" to "Classic rock", "metal" to "Metal", "indie" to "Indie", "pop" to "Pop hits", "latin" to "Latin hits", "afro" to "Afrobeats", "reggae" to "Reggae", "jazz" to "Jazz", "classical" to "Classical", "lofi" to "Lo-fi", "focus" to "Focus", "sleep" to "Sleep", "acoustic" to "Acoustic", "love" to "Love songs", "sad" to "Sad songs", "roadtrip" to "Road trip", "soul" to "Soul", "piano" to "Piano", "kids" to "Kids", "summer" to "Summer hits", "feelgood" to "Feel good", "christmas" to "Christmas hits")
    /**
     * Keyed by base language, with partial maps; any missing key falls back to the English label
     * from `GENERAL`. The "year" entry takes the year through `%d` and exists only for "he"; other
     * languages use "Hits " plus the year.
     */
    private val TITLES = mapOf(
        "he" to mapOf("top40" to "טופ 40", "worldwide" to "המובילים בעולם", "new" to "יציאות חדשות", "viral" to "להיטים ויראליים", "gym" to "חדר כושר", "workout" to "אימון", "running" to "ריצה", "chill" to "צ'יל", "party" to "מסיבה", "throwback" to "נוסטלגיה", "80s" to "להיטי שנות ה-80", "90s" to "להיטי שנות ה-90", "2000s" to "להיטי שנות ה-2000", "2010s" to "להיטי שנות ה-2010", "hiphop" to "היפ הופ", "rnb" to "R&B", "dance" to "להיטי דאנס", "house" to "האוס", "techno" to "טכנו", "edm" to "EDM", "rock" to "רוק", "classicrock" to "רוק קלאסי", "metal" to "מטאל", "indie" to "אינדי", "pop" to "להיטי פופ", "latin" to "להיטים לטיניים", "afro" to "אפרוביטס", "reggae" to "רגאיי", "jazz" to "ג'אז", "classical" to "מוזיקה קלאסית", "lofi" to "לו-פיי", "focus" to "ריכוז", "sleep" to "שינה", "acoustic" to "אקוסטי", "love" to "שירי אהבה", "sad" to "שירים עצובים", "roadtrip" to "בדרכים", "soul" to "סול", "piano" to "פסנתר", "kids" to "ילדים", "summer" to "להיטי הקיץ", "feelgood" to "מצב רוח טוב", "christmas" to "שירי חג המולד", "year" to "להיטי %d"),
        "nl" to mapOf("worldwide" to "Wereldwijd top", "new" to "Nieuwe releases", "viral" to "Viral hits", "gym" to "Sportschool", "running" to "Hardlopen", "party" to "Feest", "throwback" to "Throwback", "love" to "Liefdesliedjes", "sad" to "Verdrietig", "roadtrip" to "Onderweg", "sleep" to "Slapen", "summer" to "Zomerhits", "feelgood" to "Goed gevoel", "christmas" to "Kersthits", "classical" to "Klassiek"),
        "de" to mapOf("worldwide" to "Weltweit top", "new" to "Neuerscheinungen", "gym" to "Gym Hits", "running" to "Laufen", "party" to "Party", "love" to "Liebeslieder", "sad" to "Traurige Songs", "roadtrip" to "Roadtrip", "sleep" to "Schlafen", "summer" to "Sommerhits", "feelgood" to "Gute Laune", "christmas" to "Weihnachtshits", "classical" to "Klassik", "kids" to "Kinder"),
        "fr" to mapOf("worldwide" to "Top mondial", "new" to "Nouveautés", "gym" to "Muscu", "running" to "Course à pied", "party" to "Soirée", "love" to "Chansons d'amour", "sad" to "Chansons tristes", "sleep" to "Dormir", "summer" to "Tubes de l'été", "christmas" to "Chansons de Noël", "classical" to "Classique", "kids" to "Enfants"),
        "es" to mapOf("worldwide" to "Top mundial", "new" to "Novedades", "gym" to "Gimnasio", "running" to "Correr", "party" to "Fiesta", "love" to "Canciones de amor", "sad" to "Canciones tristes", "sleep" to "Dormir", "summer" to "Éxitos del verano", "christmas" to "Navidad", "classical" to "Clásica", "kids" to "Niños"),
        "it" to mapOf("worldwide" to "Top mondiale", "new" to "Nuove uscite", "gym" to "Palestra", "running" to "Corsa", "party" to "Festa", "love" to "Canzoni d'amore", "sleep" to "Dormire", "summer" to "Hit dell'estate", "christmas" to "Natale", "classical" to "Classica"),
        "pt" to mapOf("worldwide" to "Top mundial", "new" to "Lançamentos", "gym" to "Academia", "running" to "Corrida", "party" to "Festa", "love" to "Músicas de amor", "sleep" to "Dormir", "summer" to "Hits do verão", "christmas" to "Natal", "classical" to "Clássica")
    )
    /**
     * Keyed by base language only, so regional variants such as "pt-BR" and "pt-PT" share one
     * entry.
     */
    private val PERSONAL = mapOf(
        "nl" to PersonalTitles("Omdat je luisterde naar %s", "Op basis van je zoekopdrachten", "Mix"),
        "de" to PersonalTitles("Weil du %s gehört hast", "Basierend auf deinen Suchen", "Mix"),
        "fr" to PersonalTitles("Parce que vous avez écouté %s", "D'après vos recherches", "Mix"),
        "es" to PersonalTitles("Porque escuchaste a %s", "Según tus búsquedas", "Mix"),
        "it" to PersonalTitles("Perché hai ascoltato %s", "In base alle tue ricerche", "Mix"),
        "pt" to PersonalTitles("Porque você ouviu %s", "Com base nas suas pesquisas", "Mix"),
        "pl" to PersonalTitles("Bo słuchałeś: %s", "Na podstawie twoich wyszukiwań", "Mix"),
        "tr" to PersonalTitles("%s dinlediğin için", "Aramalarına göre", "Mix"),
        "he" to PersonalTitles("כי שמעת את %s", "לפי החיפושים שלך", "מיקס")
    )

    /** Android can report the legacy `iw` code for Hebrew; it is mapped to `he`. */
    private fun normalized(languageTag: String): String {
        // Turns underscore-separated tags such as "iw_IL" into the hyphen form that the rest of
        // the code splits on.
        val canonical = languageTag.replace('_', '-')
        // Only the first subtag is compared, case-insensitively. `substringBefore` returns the
        // whole string when there is no hyphen, and `drop(2)` keeps the remainder. For example,
        // "iw-IL" becomes "he-IL" and "iw" becomes "he".
        return if (canonical.substringBefore('-', canonical).lowercase(Locale.ROOT) == "iw") {
            "he" + canonical.drop(2)
        } else canonical
    }

    /**
     * A valid device region wins; otherwise a known region from the tag, then the
     * language's default country.
     */
    fun country(languageTag: String, deviceCountry: String?): String {
        // A device region wins whenever, after trimming and uppercasing, it is exactly two
        // letters, even if `LOCAL` lacks it. For example, " fr " becomes "FR", while "419" or ""
        // is ignored. The `return` inside `let` leaves `country` itself.
        deviceCountry?.trim()
            ?.uppercase()
            ?.takeIf { it.length == 2 && it.all(Char::isLetter) }
            ?.let { return it }
        // `rows` already passes a normalized tag, and normalizing again yields the same string.
        val tag = normalized(languageTag)
        val language = tag.substringBefore('-', tag).lowercase(Locale.ROOT)
        // Takes the first two-letter alphabetic subtag after the language, skipping script and
        // numeric subtags. For example, "zh-Hant-TW" yields TW and "es-419" yields none.
        val regionMatch = tag.split('-')
            .drop(1)
            .firstOrNull { it.length == 2 && it.all(Char::isLetter) }
            ?.uppercase()
        // A tag region is taken directly only when `LOCAL` has data for it.
        if (regionMatch != null && LOCAL.containsKey(regionMatch)) return regionMatch
        // Fallback order is the full tag, then the base language, then the unlisted tag region,
        // then "US". For example, "es-XY" gives ES, "xx-QQ" gives QQ and "xx" gives US.
        val fallback = LANGUAGE_COUNTRY[tag] ?: LANGUAGE_COUNTRY[language] ?: return regionMatch ?: "US"
        return fallback
    }

    /**
     * Resolves by base language after mapping "iw" to "he". Languages without an entry get the
     * English titles.
     */
    fun personalTitles(languageTag: String): PersonalTitles {
        val tag = normalized(languageTag)
        val language = tag.substringBefore('-', tag).lowercase(Locale.ROOT)
        return PERSONAL[language] ?: PersonalTitles(
            "Because you listened to %s",
            "Based on your searches",
            "Mix",
        )
    }

    /**
     * Row order is country, charts, local rows, pinned general rows, year, then the shuffled
     * remaining general rows.
     */
    fun rows(languageTag: String, date: LocalDate, deviceCountry: String? = null): List<Row> {
        val tag = normalized(languageTag)
        val language = tag.substringBefore('-', tag).lowercase(Locale.ROOT)
        // The result may be a region without `LOCAL` data, from the device or an unlisted tag
        // region, so `localization` can be null.
        val country = country(tag, deviceCountry)
        val localization = LOCAL[country]
        // English name used to build queries. If the display name comes back blank, the code
        // itself is used.
        val countryName = (CHART_NAMES[country] ?: Locale("", country).getDisplayCountry(Locale.ENGLISH)
            .ifBlank { country })
        // Regions without `LOCAL` data get "Top " plus the English name as their chart query.
        val countryChart = localization?.countryChart ?: "Top $countryName"
        // Visible name in the user's language. It is rejected when blank or equal to the bare
        // code, and the English-based name is used instead.
        val currentCountryName = Locale("", country).getDisplayCountry(Locale.forLanguageTag(tag))
            .takeIf { it.isNotBlank() && it != country } ?: countryName
        // An empty map makes every title fall back to its English label.
        val translated = TITLES[language].orEmpty()
        // After filtering, each entry becomes a row whose title may be translated, while its query
        // always stays the English label.
        val general = buildList {
            GENERAL.forEach {
                // Christmas rows appear from 15 November through 31 December. For example, a 14
                // November date drops the row and 15 November keeps it.
                if (it.first == "christmas" &&
                    date.month != Month.DECEMBER &&
                    !(date.month == Month.NOVEMBER && date.dayOfMonth >= 15)
                ) return@forEach
                // `Month.MAY..Month.AUGUST` is an inclusive range, so summer rows show from May
                // through August only.
                if (it.first == "summer" && date.month !in Month.MAY..Month.AUGUST) return@forEach
                add(it)
            }
        }.map { (key, fallback) -> Row(key, translated[key] ?: fallback, fallback) }
        val year = date.year
        // For "he" the pattern is filled with the localized country name. For example, English on
        // a Dutch device gives "Top Netherlands".
        val countryTitle = COUNTRY_TOP[language]?.format(currentCountryName) ?: "Top $currentCountryName"
        return buildList {
            add(Row("country", countryTitle, countryChart))
            // The query strips a leading "Top " from the chart query, so "Top Netherlands" becomes
            // "Top 50 Netherlands". A chart query without that prefix is appended unchanged.
            add(Row("charts", CHARTS_TITLES[tag] ?: CHARTS_TITLES[language] ?: "Charts", "Top 50 ${countryChart.removePrefix("Top ")}"))
            // Regions without `LOCAL` data add no local rows. Indices start at zero, giving keys
            // local0, local1 and so on.
            localization?.local.orEmpty().forEachIndexed { index, (title, query) ->
                add(Row("local$index", title, query))
            }
            // These stay ahead of the year row and out of the shuffle.
            addAll(general.take(PINNED_GENERAL))
            // Only a language with a "year" entry gets a translated title. The query is always
            // "Hits " plus the year.
            add(Row("year", translated["year"]?.format(year) ?: "Hits $year", "Hits $year"))
            // The remaining rows are shuffled in a stable order for the given day.
            addAll(general.drop(PINNED_GENERAL).shuffled(Random(date.toEpochDay())))
        }
    }
}
