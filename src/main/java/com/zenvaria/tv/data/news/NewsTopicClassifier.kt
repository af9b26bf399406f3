/*
 * Maps a news article to a set of topics by collecting lowercase cue words from its feed
 * categories and its link path, then keeping every topic whose keyword set contains at least one
 * cue. Matching is exact string equality against the keyword sets, so a cue must equal a listed
 * keyword. A single article can receive several topics or none.
 */
package com.zenvaria.tv.data.news

import java.net.URI

/**
 * Assigns [NewsTopic]s to an article from the category labels its feed provides and from the
 * sections in its link's path.
 *
 * The keyword lists are multilingual, so the same section matches whether it shows up as
 * "Technologie", "Tecnologia" or "Technolog\u00eda".
 */
object NewsTopicClassifier {

    /**
     * Splits on runs of anything that is not a letter, digit or hyphen, so hyphenated labels such
     * as "climate-change" survive as one token while "World News" yields "world" and "news".
     */
    private val splitter = Regex("[^\\p{L}\\p{N}-]+")

    /**
     * Returns no segments when the link cannot be parsed or has no path component. Segments must
     * be 2 to 30 characters long and contain a letter.
     */
    private fun pathSegments(link: String): List<String> {
        // URI.path is the decoded path, so a percent-encoded accented section compares equal to
        // the accented keyword.
        val path = runCatching { URI(link).path }.getOrNull() ?: return emptyList()
        // "/world/2024/story" yields "world" and "story"; "2024" fails the letter check.
        return path.split('/')
            .filter { it.isNotBlank() }
            .map { it.lowercase() }
            .filter { it.length in 2..30 && it.any(Char::isLetter) }
    }


    /**
     * Recomputes the full topic set on each call; callers testing several topics for one article
     * can call topicsOf once instead.
     */
    fun matches(article: NewsArticle, topic: NewsTopic): Boolean = topic in topicsOf(article)

    /**
     * Returns topics in the declaration order of the keyword map, because filterValues keeps the
     * source map's ordering.
     */
    fun topicsOf(article: NewsArticle): Set<NewsTopic> {
        val cues = buildSet {
            // Each category contributes both its whole trimmed label and its tokens. For example,
            // "Science & Tech" adds "science & tech", "science" and "tech", which matches both
            // SCIENCE and TECH.
            article.categories.forEach { category ->
                val lowered = category.lowercase()
                // Lowercasing happens before trimming and splitting, so category cues are compared
                // in the same case as the lowercase keywords.
                add(lowered.trim())
                splitter.split(lowered).filter { it.isNotBlank() }.forEach(::add)
            }
            // Path cues are added to the same set as category cues. A link under
            // "/sport/football-results/" contributes "sport", which hits SPORTS, while
            // "football-results" matches nothing because the hyphen keeps it whole.
            addAll(pathSegments(article.link))
        }
        // An article with no categories and no usable path gets no topics without scanning the
        // keyword map.
        if (cues.isEmpty()) return emptySet()
        // A topic is kept when any of its keywords equals a cue exactly; partial or substring
        // matches do not count.
        return keywords.filterValues { words -> words.any { it in cues } }.keys
    }

    /**
     * Keywords are lowercase, and accented spellings are listed alongside unaccented ones because
     * cues keep their accents after lowercasing.
     */
    private val keywords: Map<NewsTopic, Set<String>> = mapOf(
        NewsTopic.WORLD to setOf(
            "world", "world-news", "worldnews", "international", "internacional", "internacionales",
            "foreign", "buitenland", "ausland", "welt", "monde", "mundo", "mondo", "esteri",
            "utrikes", "utenriks", "udland", "ulkomaat", "swiat", "zahranici", "kulfold", "dunya",
            "global", "europe", "asia", "africa", "americas", "middle-east", "middleeast",
            "us-news", "world-us-canada",
        ),
        NewsTopic.NATIONAL to setOf(
            "national", "nation", "binnenland", "inland", "inlandnews", "domestic", "uk-news", "uk",
            "us", "cronaca", "inrikes", "innenriks", "indland", "kotimaa", "kraj", "domaci",
            "belfold", "local", "regional", "metro",
        ),
        NewsTopic.POLITICS to setOf(
            "politics", "political", "politiek", "politik", "politique", "politica", "politika",
            "polityka", "election", "elections", "verkiezingen", "wahlen", "elecciones", "elezioni",
            "government", "congress", "parliament", "white-house", "whitehouse",
        ),
        NewsTopic.BUSINESS to setOf(
            "business", "economy", "economics", "economie", "economia", "econom\u00eda", "wirtschaft",
            "finance", "finances", "finanzen", "financial", "markets", "market", "money", "moneywatch",
            "geld", "beurs", "borsa", "bolsa", "bourse",
            "ekonomi", "talous", "naringsliv", "naeringsliv", "erhverv", "gospodarka", "ekonomika",
            "gazdasag", "companies", "industry",
        ),
        NewsTopic.TECH to setOf(
            "tech", "technology", "technologie", "tecnologia", "tecnolog\u00eda", "tecnologie",
            "techniek", "netzwelt", "digital", "pixels", "internet", "gadgets", "ai",
            "artificial-intelligence", "cybersecurity", "teknik", "teknologi", "tekniikka",
            "technologie", "sci-tech", "scitech", "computing", "apps", "software", "innovation",
        ),
        NewsTopic.SCIENCE to setOf(
            "science", "sciences", "wetenschap", "wissenschaft", "wissen", "ciencia", "ci\u00eancia",
            "ciencias", "scienza", "scienze", "vetenskap", "vitenskap", "videnskab", "tiede", "nauka",
            "veda", "tudomany", "bilim", "space", "astronomy", "research", "ruimtevaart", "raumfahrt",
            "espace", "espacio",
        ),
        NewsTopic.HEALTH to setOf(
            "health", "gezondheid", "gesundheit", "sante", "sant\u00e9", "salud", "saude", "sa\u00fade",
            "salute", "halsa", "helse", "sundhed", "terveys", "zdrowie", "zdravi", "egeszseg", "saglik",
            "medicine", "medical", "wellness", "coronavirus", "covid",
        ),
        NewsTopic.CLIMATE to setOf(
            "climate", "climate-change", "climate-crisis", "environment", "klimaat", "klima", "climat",
            "clima", "umwelt", "milieu", "planete", "plan\u00e8te", "medio-ambiente", "ambiente",
            "green", "weather", "weer", "wetter", "meteo",
        ),
        NewsTopic.SPORTS to setOf(
            "sport", "sports", "sporten", "deportes", "deporte", "esporte", "esportes", "desporto",
            "spor", "urheilu", "football", "soccer", "voetbal", "fussball", "fu\u00dfball", "futbol",
            "f\u00fatbol", "calcio", "futebol", "nfl", "nba", "mlb", "nhl", "cricket", "tennis",
            "golf", "rugby", "formula1", "formule-1", "formel-1", "f1", "cycling", "wielrennen",
            "olympics", "boxing", "mma",
        ),
        NewsTopic.ENTERTAINMENT to setOf(
            "entertainment", "culture", "cultuur", "kultur", "cultura", "arts", "kunst", "film",
            "films", "movies", "movie", "cinema", "cine", "kino", "tv", "television", "televisie",
            "fernsehen", "music", "muziek", "musik", "musique", "musica", "m\u00fasica", "celebrity",
            "celebrities", "showbiz", "books", "boeken", "buecher", "livres", "libros", "lifestyle",
            "spettacoli", "spectacles", "nojeliv", "underholdning", "viihde", "pop-arte",
        ),
        NewsTopic.GAMING to setOf(
            "gaming", "games", "videogames", "video-games", "videogiochi", "videojuegos",
            "jeux-video", "spiele", "esports", "e-sports", "playstation", "xbox", "nintendo",
        ),
    )
}
