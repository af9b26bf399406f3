/*
 * Holds a fixed catalog of news feed presets and picks a starting selection of preset keys based
 * on a region code. The list `presets` is the single source of entries; `presetIds` and
 * `countries` are derived from it once, when the object initializes, and `isPreset` checks
 * membership against that derived set. `getDefaultSelection` reads the JVM default locale's
 * country and passes it to `defaultsFor`. That method looks up a per-region list in
 * `countryDefaults`, appends up to two international keys that are not already present, and caps
 * the result at four. Regions without an entry get a fixed three-key fallback instead.
 */
package com.zenvaria.tv.data.news

import java.util.Locale

/**
 * A Kotlin `object`, so all properties below are built once, on first access to any member, in the
 * order they are written. Derived properties such as `presetIds` and `countries` read `presets`
 * during that same initialization. Moving them above `presets` would make them see it before it
 * has been assigned.
 */
object NewsProviders {

    /**
     * Matches the country string used by the region-neutral entries in `presets` (Al Jazeera
     * English, DW News, France 24, Euronews, BBC Arabic, Africanews). Those entries write "INT" as
     * a literal rather than referring to this constant, so editing the value here does not change
     * them. `countryDefaults` has no "INT" key, so `defaultsFor("INT")` returns
     * `FALLBACK_DEFAULTS`.
     */
    const val INTERNATIONAL = "INT"

    /**
     * Each entry passes, in order: a short key, a display name, a two-letter region code (or
     * "INT"), a language code and a main URL. Many entries also pass a map from `NewsTopic` to a
     * per-topic value. Those values are built with `feed(url)`, `sections(...)` with one or more
     * slugs, or `dedicated(url, topics...)`; entries without a map pass only the five leading
     * arguments. Only the `ynet_flash` entry passes `classifiesArticles = false`. List order is
     * significant: `countries` takes its order from the first appearance of each region here, so
     * bbc (GB) makes GB first and aljazeera makes "INT" second. Every key named in
     * `countryDefaults` and `FALLBACK_DEFAULTS` appears as the first argument of some entry here,
     * so renaming or removing an entry's key requires updating those lists as well.
     */
    val presets: List<NewsProvider> = listOf(
        p("bbc", "BBC News", "GB", "en",
            "https://feeds.bbci.co.uk/news/rss.xml",
            mapOf(
                NewsTopic.WORLD to feed("https://feeds.bbci.co.uk/news/world/rss.xml"),
                NewsTopic.NATIONAL to feed("https://feeds.bbci.co.uk/news/uk/rss.xml"),
                NewsTopic.POLITICS to feed("https://feeds.bbci.co.uk/news/politics/rss.xml"),
                NewsTopic.BUSINESS to feed("https://feeds.bbci.co.uk/news/business/rss.xml"),
                NewsTopic.TECH to feed("https://feeds.bbci.co.uk/news/technology/rss.xml"),
                NewsTopic.SPORTS to feed("https://feeds.bbci.co.uk/sport/rss.xml"),
                NewsTopic.HEALTH to feed("https://feeds.bbci.co.uk/news/health/rss.xml"),
                NewsTopic.SCIENCE to feed("https://feeds.bbci.co.uk/news/science_and_environment/rss.xml"),
                NewsTopic.CLIMATE to feed("https://feeds.bbci.co.uk/news/science_and_environment/rss.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://feeds.bbci.co.uk/news/entertainment_and_arts/rss.xml"),
            )),
        p("aljazeera", "Al Jazeera English", "INT", "en",
            "https://www.aljazeera.com/xml/rss/all.xml",
            mapOf(
                NewsTopic.SPORTS to sections("sports"),
                NewsTopic.BUSINESS to sections("economy"),
                NewsTopic.CLIMATE to sections("climate-crisis"),
            )),
        // International broadcasters
        p("dw_en", "DW News", "INT", "en",
            "https://rss.dw.com/rdf/rss-en-all",
            mapOf(
                NewsTopic.WORLD to feed("https://rss.dw.com/rdf/rss-en-world"),
                NewsTopic.BUSINESS to feed("https://rss.dw.com/rdf/rss-en-bus"),
                NewsTopic.ENTERTAINMENT to feed("https://rss.dw.com/rdf/rss-en-cul"),
            )),
        p("france24_en", "France 24", "INT", "en",
            "https://www.france24.com/en/rss",
            mapOf(
                NewsTopic.BUSINESS to feed("https://www.france24.com/en/business-tech/rss"),
                NewsTopic.SPORTS to feed("https://www.france24.com/en/sport/rss"),
                NewsTopic.ENTERTAINMENT to feed("https://www.france24.com/en/culture/rss"),
                NewsTopic.CLIMATE to feed("https://www.france24.com/en/environment/rss"),
            )),
        p("guardian", "The Guardian", "GB", "en",
            "https://www.theguardian.com/international/rss",
            mapOf(
                NewsTopic.WORLD to feed("https://www.theguardian.com/world/rss"),
                NewsTopic.NATIONAL to feed("https://www.theguardian.com/uk-news/rss"),
                NewsTopic.POLITICS to feed("https://www.theguardian.com/politics/rss"),
                NewsTopic.BUSINESS to feed("https://www.theguardian.com/business/rss"),
                NewsTopic.TECH to feed("https://www.theguardian.com/technology/rss"),
                NewsTopic.SCIENCE to feed("https://www.theguardian.com/science/rss"),
                NewsTopic.HEALTH to feed("https://www.theguardian.com/society/health/rss"),
                NewsTopic.CLIMATE to feed("https://www.theguardian.com/environment/rss"),
                NewsTopic.SPORTS to feed("https://www.theguardian.com/sport/rss"),
                NewsTopic.ENTERTAINMENT to feed("https://www.theguardian.com/culture/rss"),
                NewsTopic.GAMING to feed("https://www.theguardian.com/games/rss"),
            )),
        p("euronews", "Euronews", "INT", "en", "https://www.euronews.com/rss",
            mapOf(
                NewsTopic.BUSINESS to feed("https://www.euronews.com/rss?level=vertical&name=business"),
                NewsTopic.ENTERTAINMENT to feed("https://www.euronews.com/rss?level=vertical&name=culture"),
                NewsTopic.HEALTH to feed("https://www.euronews.com/rss?level=vertical&name=health"),
            )),
        // United States
        p("fox", "Fox News", "US", "en", "https://moxie.foxnews.com/google-publisher/latest.xml",
            mapOf(
                NewsTopic.WORLD to feed("https://moxie.foxnews.com/google-publisher/world.xml"),
                NewsTopic.NATIONAL to feed("https://moxie.foxnews.com/google-publisher/us.xml"),
                NewsTopic.POLITICS to feed("https://moxie.foxnews.com/google-publisher/politics.xml"),
                NewsTopic.TECH to feed("https://moxie.foxnews.com/google-publisher/tech.xml"),
                NewsTopic.SPORTS to feed("https://moxie.foxnews.com/google-publisher/sports.xml"),
                NewsTopic.HEALTH to feed("https://moxie.foxnews.com/google-publisher/health.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://moxie.foxnews.com/google-publisher/entertainment.xml"),
            )),
        p("npr", "NPR", "US", "en", "https://feeds.npr.org/1001/rss.xml",
            mapOf(
                NewsTopic.WORLD to feed("https://feeds.npr.org/1004/rss.xml"),
                NewsTopic.NATIONAL to feed("https://feeds.npr.org/1003/rss.xml"),
                NewsTopic.POLITICS to feed("https://feeds.npr.org/1014/rss.xml"),
                NewsTopic.BUSINESS to feed("https://feeds.npr.org/1006/rss.xml"),
                NewsTopic.TECH to feed("https://feeds.npr.org/1019/rss.xml"),
                NewsTopic.SPORTS to feed("https://feeds.npr.org/1055/rss.xml"),
                NewsTopic.HEALTH to feed("https://feeds.npr.org/1128/rss.xml"),
                NewsTopic.SCIENCE to feed("https://feeds.npr.org/1007/rss.xml"),
                NewsTopic.CLIMATE to feed("https://feeds.npr.org/1167/rss.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://feeds.npr.org/1008/rss.xml"),
            )),
        p("nyt", "The New York Times", "US", "en", "https://rss.nytimes.com/services/xml/rss/nyt/HomePage.xml",
            mapOf(
                NewsTopic.WORLD to feed("https://rss.nytimes.com/services/xml/rss/nyt/World.xml"),
                NewsTopic.NATIONAL to feed("https://rss.nytimes.com/services/xml/rss/nyt/US.xml"),
                NewsTopic.POLITICS to feed("https://rss.nytimes.com/services/xml/rss/nyt/Politics.xml"),
                NewsTopic.BUSINESS to feed("https://rss.nytimes.com/services/xml/rss/nyt/Business.xml"),
                NewsTopic.TECH to feed("https://rss.nytimes.com/services/xml/rss/nyt/Technology.xml"),
                NewsTopic.SCIENCE to feed("https://rss.nytimes.com/services/xml/rss/nyt/Science.xml"),
                NewsTopic.HEALTH to feed("https://rss.nytimes.com/services/xml/rss/nyt/Health.xml"),
                NewsTopic.CLIMATE to feed("https://rss.nytimes.com/services/xml/rss/nyt/Climate.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://rss.nytimes.com/services/xml/rss/nyt/Arts.xml"),
            )),
        p("abcnews", "ABC News", "US", "en", "https://abcnews.go.com/abcnews/topstories",
            mapOf(
                NewsTopic.WORLD to feed("https://abcnews.go.com/abcnews/internationalheadlines"),
                NewsTopic.NATIONAL to feed("https://abcnews.go.com/abcnews/usheadlines"),
                NewsTopic.POLITICS to feed("https://abcnews.go.com/abcnews/politicsheadlines"),
                NewsTopic.BUSINESS to feed("https://abcnews.go.com/abcnews/moneyheadlines"),
                NewsTopic.TECH to feed("https://abcnews.go.com/abcnews/technologyheadlines"),
                NewsTopic.HEALTH to feed("https://abcnews.go.com/abcnews/healthheadlines"),
                NewsTopic.ENTERTAINMENT to feed("https://abcnews.go.com/abcnews/entertainmentheadlines"),
                NewsTopic.SPORTS to feed("https://abcnews.go.com/abcnews/sportsheadlines"),
            )),
        p("cbsnews", "CBS News", "US", "en", "https://www.cbsnews.com/latest/rss/main",
            mapOf(
                NewsTopic.WORLD to feed("https://www.cbsnews.com/latest/rss/world"),
                NewsTopic.NATIONAL to feed("https://www.cbsnews.com/latest/rss/us"),
                NewsTopic.POLITICS to feed("https://www.cbsnews.com/latest/rss/politics"),
                NewsTopic.BUSINESS to feed("https://www.cbsnews.com/latest/rss/moneywatch"),
                NewsTopic.TECH to feed("https://www.cbsnews.com/latest/rss/technology"),
                NewsTopic.HEALTH to feed("https://www.cbsnews.com/latest/rss/health"),
                NewsTopic.ENTERTAINMENT to feed("https://www.cbsnews.com/latest/rss/entertainment"),
            )),
        p("nbcnews", "NBC News", "US", "en", "https://feeds.nbcnews.com/nbcnews/public/news",
            mapOf(
                NewsTopic.WORLD to feed("https://feeds.nbcnews.com/nbcnews/public/world"),
                NewsTopic.POLITICS to feed("https://feeds.nbcnews.com/nbcnews/public/politics"),
                NewsTopic.BUSINESS to feed("https://feeds.nbcnews.com/nbcnews/public/business"),
                NewsTopic.HEALTH to feed("https://feeds.nbcnews.com/nbcnews/public/health"),
                NewsTopic.SCIENCE to feed("https://feeds.nbcnews.com/nbcnews/public/science"),
                NewsTopic.TECH to feed("https://feeds.nbcnews.com/nbcnews/public/tech"),
            )),
        p("politico", "Politico", "US", "en", "https://rss.politico.com/politics-news.xml",
            dedicated("https://rss.politico.com/politics-news.xml", NewsTopic.POLITICS)),
        p("thehill", "The Hill", "US", "en", "https://thehill.com/feed/"),
        p("cnbc", "CNBC", "US", "en",
            "https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=100003114",
            mapOf(
                NewsTopic.BUSINESS to feed("https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=10001147"),
                NewsTopic.TECH to feed("https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=19854910"),
                NewsTopic.WORLD to feed("https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=100727362"),
            )),
        p("latimes", "Los Angeles Times", "US", "en", "https://www.latimes.com/index.rss"),
        p("skysports", "Sky Sports", "GB", "en", "https://www.skysports.com/rss/12040",
            dedicated("https://www.skysports.com/rss/12040", NewsTopic.SPORTS)),
        p("theverge", "The Verge", "US", "en", "https://www.theverge.com/rss/index.xml",
            dedicated("https://www.theverge.com/rss/index.xml", NewsTopic.TECH)),
        p("arstechnica", "Ars Technica", "US", "en", "https://feeds.arstechnica.com/arstechnica/index",
            dedicated("https://feeds.arstechnica.com/arstechnica/index", NewsTopic.TECH)),
        p("techcrunch", "TechCrunch", "US", "en", "https://techcrunch.com/feed/",
            dedicated("https://techcrunch.com/feed/", NewsTopic.TECH, NewsTopic.BUSINESS)),
        p("wired", "Wired", "US", "en", "https://www.wired.com/feed/rss",
            dedicated("https://www.wired.com/feed/rss", NewsTopic.TECH)),
        p("engadget", "Engadget", "US", "en", "https://www.engadget.com/rss.xml",
            dedicated("https://www.engadget.com/rss.xml", NewsTopic.TECH)),
        p("sciencedaily", "ScienceDaily", "US", "en", "https://www.sciencedaily.com/rss/top/science.xml",
            mapOf(
                NewsTopic.SCIENCE to feed("https://www.sciencedaily.com/rss/top/science.xml"),
                NewsTopic.HEALTH to feed("https://www.sciencedaily.com/rss/top/health.xml"),
                NewsTopic.CLIMATE to feed("https://www.sciencedaily.com/rss/earth_climate.xml"),
                NewsTopic.TECH to feed("https://www.sciencedaily.com/rss/top/technology.xml"),
            )),
        p("newscientist", "New Scientist", "GB", "en", "https://www.newscientist.com/feed/home/",
            dedicated("https://www.newscientist.com/feed/home/", NewsTopic.SCIENCE)),
        p("nasa", "NASA", "US", "en", "https://www.nasa.gov/news-release/feed/",
            dedicated("https://www.nasa.gov/news-release/feed/", NewsTopic.SCIENCE)),
        p("variety", "Variety", "US", "en", "https://variety.com/feed/",
            dedicated("https://variety.com/feed/", NewsTopic.ENTERTAINMENT)),
        p("hollywoodreporter", "The Hollywood Reporter", "US", "en", "https://www.hollywoodreporter.com/feed/",
            dedicated("https://www.hollywoodreporter.com/feed/", NewsTopic.ENTERTAINMENT)),
        p("ign", "IGN", "US", "en", "https://feeds.feedburner.com/ign/all",
            dedicated("https://feeds.feedburner.com/ign/all", NewsTopic.GAMING, NewsTopic.ENTERTAINMENT)),
        p("polygon", "Polygon", "US", "en", "https://www.polygon.com/rss/index.xml",
            dedicated("https://www.polygon.com/rss/index.xml", NewsTopic.GAMING)),
        p("eurogamer", "Eurogamer", "GB", "en", "https://www.eurogamer.net/feed",
            dedicated("https://www.eurogamer.net/feed", NewsTopic.GAMING)),
        p("sky", "Sky News", "GB", "en", "https://feeds.skynews.com/feeds/rss/home.xml",
            mapOf(
                NewsTopic.WORLD to feed("https://feeds.skynews.com/feeds/rss/world.xml"),
                NewsTopic.NATIONAL to feed("https://feeds.skynews.com/feeds/rss/uk.xml"),
                NewsTopic.POLITICS to feed("https://feeds.skynews.com/feeds/rss/politics.xml"),
                NewsTopic.BUSINESS to feed("https://feeds.skynews.com/feeds/rss/business.xml"),
                NewsTopic.TECH to feed("https://feeds.skynews.com/feeds/rss/technology.xml"),
                NewsTopic.SPORTS to feed("https://feeds.skynews.com/feeds/rss/sports.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://feeds.skynews.com/feeds/rss/entertainment.xml"),
            )),
        // Ireland
        p("rte", "RTÉ News", "IE", "en", "https://www.rte.ie/feeds/rss/?index=/news/",
            mapOf(
                NewsTopic.WORLD to feed("https://www.rte.ie/feeds/rss/?index=/news/world/"),
                NewsTopic.BUSINESS to feed("https://www.rte.ie/feeds/rss/?index=/news/business/"),
                NewsTopic.SPORTS to feed("https://www.rte.ie/feeds/rss/?index=/sport/"),
                NewsTopic.ENTERTAINMENT to feed("https://www.rte.ie/feeds/rss/?index=/entertainment/"),
            )),
        p("irishexaminer", "Irish Examiner", "IE", "en",
            "https://www.irishexaminer.com/feed/35-top_news.xml"),
        // Canada
        p("cbc", "CBC News", "CA", "en", "https://www.cbc.ca/webfeed/rss/rss-topstories",
            mapOf(
                NewsTopic.WORLD to feed("https://www.cbc.ca/webfeed/rss/rss-world"),
                NewsTopic.NATIONAL to feed("https://www.cbc.ca/webfeed/rss/rss-canada"),
                NewsTopic.POLITICS to feed("https://www.cbc.ca/webfeed/rss/rss-politics"),
                NewsTopic.BUSINESS to feed("https://www.cbc.ca/webfeed/rss/rss-business"),
                NewsTopic.TECH to feed("https://www.cbc.ca/webfeed/rss/rss-technology"),
                NewsTopic.SPORTS to feed("https://www.cbc.ca/webfeed/rss/rss-sports"),
                NewsTopic.HEALTH to feed("https://www.cbc.ca/webfeed/rss/rss-health"),
                NewsTopic.ENTERTAINMENT to feed("https://www.cbc.ca/webfeed/rss/rss-arts"),
            )),
        p("globalnews", "Global News", "CA", "en", "https://globalnews.ca/feed/"),
        p("radiocanada", "Radio-Canada", "CA", "fr", "https://ici.radio-canada.ca/rss/4159"),
        // Australia
        p("abc_au", "ABC News Australia", "AU", "en", "https://www.abc.net.au/news/feed/51120/rss.xml",
            mapOf(
                NewsTopic.BUSINESS to feed("https://www.abc.net.au/news/feed/51892/rss.xml"),
                NewsTopic.SPORTS to feed("https://www.abc.net.au/news/feed/45924/rss.xml"),
            )),
        p("guardian_au", "Guardian Australia", "AU", "en",
            "https://www.theguardian.com/australia-news/rss"),
        p("smh", "The Sydney Morning Herald", "AU", "en", "https://www.smh.com.au/rss/feed.xml"),
        // New Zealand
        p("rnz", "RNZ", "NZ", "en", "https://www.rnz.co.nz/rss/national.xml",
            mapOf(
                NewsTopic.WORLD to feed("https://www.rnz.co.nz/rss/world.xml"),
                NewsTopic.POLITICS to feed("https://www.rnz.co.nz/rss/political.xml"),
                NewsTopic.BUSINESS to feed("https://www.rnz.co.nz/rss/business.xml"),
                NewsTopic.SPORTS to feed("https://www.rnz.co.nz/rss/sport.xml"),
            )),
        p("nzherald", "NZ Herald", "NZ", "en",
            "https://www.nzherald.co.nz/arc/outboundfeeds/rss/curated/78/?outputType=xml"),
        // Netherlands
        p("nos", "NOS", "NL", "nl", "https://feeds.nos.nl/nosnieuwsalgemeen",
            mapOf(
                NewsTopic.NATIONAL to feed("https://feeds.nos.nl/nosnieuwsbinnenland"),
                NewsTopic.WORLD to feed("https://feeds.nos.nl/nosnieuwsbuitenland"),
                NewsTopic.POLITICS to feed("https://feeds.nos.nl/nosnieuwspolitiek"),
                NewsTopic.BUSINESS to feed("https://feeds.nos.nl/nosnieuwseconomie"),
                NewsTopic.TECH to feed("https://feeds.nos.nl/nosnieuwstech"),
                NewsTopic.SPORTS to feed("https://feeds.nos.nl/nossportalgemeen"),
                NewsTopic.ENTERTAINMENT to feed("https://feeds.nos.nl/nosnieuwscultuurenmedia"),
            )),
        p("nunl", "NU.nl", "NL", "nl", "https://www.nu.nl/rss/Algemeen",
            mapOf(
                NewsTopic.NATIONAL to feed("https://www.nu.nl/rss/Binnenland"),
                NewsTopic.WORLD to feed("https://www.nu.nl/rss/Buitenland"),
                NewsTopic.POLITICS to feed("https://www.nu.nl/rss/Politiek"),
                NewsTopic.BUSINESS to feed("https://www.nu.nl/rss/Economie"),
                NewsTopic.TECH to feed("https://www.nu.nl/rss/Tech"),
                NewsTopic.SCIENCE to feed("https://www.nu.nl/rss/Wetenschap"),
                NewsTopic.HEALTH to feed("https://www.nu.nl/rss/Gezondheid"),
                NewsTopic.CLIMATE to feed("https://www.nu.nl/rss/Klimaat"),
                NewsTopic.SPORTS to feed("https://www.nu.nl/rss/Sport"),
                NewsTopic.ENTERTAINMENT to feed("https://www.nu.nl/rss/Entertainment"),
                NewsTopic.GAMING to feed("https://www.nu.nl/rss/Games"),
            )),
        p("rtlnieuws", "RTL Nieuws", "NL", "nl", "https://www.rtl.nl/rss.xml"),
        p("telegraaf", "De Telegraaf", "NL", "nl", "https://www.telegraaf.nl/rss"),
        p("ad", "AD", "NL", "nl", "https://www.ad.nl/home/rss.xml",
            mapOf(
                NewsTopic.SPORTS to feed("https://www.ad.nl/sport/rss.xml"),
                NewsTopic.BUSINESS to feed("https://www.ad.nl/geld/rss.xml"),
                NewsTopic.TECH to feed("https://www.ad.nl/tech/rss.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://www.ad.nl/show/rss.xml"),
            )),
        p("volkskrant", "de Volkskrant", "NL", "nl",
            "https://www.volkskrant.nl/voorpagina/rss.xml"),
        p("tweakers", "Tweakers", "NL", "nl", "https://tweakers.net/feeds/mixed.xml",
            dedicated("https://tweakers.net/feeds/mixed.xml", NewsTopic.TECH, NewsTopic.GAMING)),
        // Belgium
        p("vrtnws", "VRT NWS", "BE", "nl", "https://www.vrt.be/vrtnws/nl.rss.articles.xml"),
        p("hln", "HLN", "BE", "nl", "https://www.hln.be/home/rss.xml"),
        p("rtbf", "RTBF Info", "BE", "fr", "https://rss.rtbf.be/article/rss/highlight_rtbf_info.xml"),
        // Germany
        p("tagesschau", "tagesschau", "DE", "de", "https://www.tagesschau.de/index~rss2.xml",
            mapOf(
                NewsTopic.NATIONAL to feed("https://www.tagesschau.de/inland/index~rss2.xml"),
                NewsTopic.WORLD to feed("https://www.tagesschau.de/ausland/index~rss2.xml"),
                NewsTopic.BUSINESS to feed("https://www.tagesschau.de/wirtschaft/index~rss2.xml"),
                NewsTopic.SCIENCE to feed("https://www.tagesschau.de/wissen/index~rss2.xml"),
            )),
        p("spiegel", "DER SPIEGEL", "DE", "de", "https://www.spiegel.de/schlagzeilen/index.rss",
            mapOf(
                NewsTopic.WORLD to feed("https://www.spiegel.de/ausland/index.rss"),
                NewsTopic.POLITICS to feed("https://www.spiegel.de/politik/index.rss"),
                NewsTopic.BUSINESS to feed("https://www.spiegel.de/wirtschaft/index.rss"),
                NewsTopic.TECH to feed("https://www.spiegel.de/netzwelt/index.rss"),
                NewsTopic.SCIENCE to feed("https://www.spiegel.de/wissenschaft/index.rss"),
                NewsTopic.HEALTH to feed("https://www.spiegel.de/gesundheit/index.rss"),
                NewsTopic.SPORTS to feed("https://www.spiegel.de/sport/index.rss"),
                NewsTopic.ENTERTAINMENT to feed("https://www.spiegel.de/kultur/index.rss"),
                NewsTopic.GAMING to feed("https://www.spiegel.de/netzwelt/games/index.rss"),
            )),
        p("zeit", "ZEIT ONLINE", "DE", "de", "https://newsfeed.zeit.de/index"),
        p("faz", "FAZ", "DE", "de", "https://www.faz.net/rss/aktuell/"),
        p("sz", "Süddeutsche Zeitung", "DE", "de", "https://rss.sueddeutsche.de/rss/Topthemen"),
        p("ntv", "n-tv", "DE", "de", "https://www.n-tv.de/rss"),
        p("dw_de", "DW Deutsch", "DE", "de", "https://rss.dw.com/xml/rss-de-all"),
        p("heise", "heise online", "DE", "de", "https://www.heise.de/rss/heise-atom.xml",
            dedicated("https://www.heise.de/rss/heise-atom.xml", NewsTopic.TECH)),
        p("kicker", "kicker", "DE", "de", "https://newsfeed.kicker.de/news/aktuell",
            dedicated("https://newsfeed.kicker.de/news/aktuell", NewsTopic.SPORTS)),
        // Austria / Switzerland
        p("orf", "ORF News", "AT", "de", "https://rss.orf.at/news.xml"),
        p("derstandard", "DER STANDARD", "AT", "de", "https://www.derstandard.at/rss"),
        p("srf", "SRF News", "CH", "de", "https://www.srf.ch/news/bnf/rss/1646"),
        p("nzz", "NZZ", "CH", "de", "https://www.nzz.ch/recent.rss"),
        // France
        p("lemonde", "Le Monde", "FR", "fr", "https://www.lemonde.fr/rss/une.xml",
            mapOf(
                NewsTopic.WORLD to feed("https://www.lemonde.fr/international/rss_full.xml"),
                NewsTopic.POLITICS to feed("https://www.lemonde.fr/politique/rss_full.xml"),
                NewsTopic.BUSINESS to feed("https://www.lemonde.fr/economie/rss_full.xml"),
                NewsTopic.TECH to feed("https://www.lemonde.fr/pixels/rss_full.xml"),
                NewsTopic.SCIENCE to feed("https://www.lemonde.fr/sciences/rss_full.xml"),
                NewsTopic.HEALTH to feed("https://www.lemonde.fr/sante/rss_full.xml"),
                NewsTopic.CLIMATE to feed("https://www.lemonde.fr/planete/rss_full.xml"),
                NewsTopic.SPORTS to feed("https://www.lemonde.fr/sport/rss_full.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://www.lemonde.fr/culture/rss_full.xml"),
            )),
        p("franceinfo", "franceinfo", "FR", "fr", "https://www.francetvinfo.fr/titres.rss",
            mapOf(
                NewsTopic.WORLD to feed("https://www.francetvinfo.fr/monde.rss"),
                NewsTopic.POLITICS to feed("https://www.francetvinfo.fr/politique.rss"),
                NewsTopic.BUSINESS to feed("https://www.francetvinfo.fr/economie.rss"),
                NewsTopic.SPORTS to feed("https://www.francetvinfo.fr/sports.rss"),
                NewsTopic.ENTERTAINMENT to feed("https://www.francetvinfo.fr/culture.rss"),
            )),
        p("lefigaro", "Le Figaro", "FR", "fr", "https://www.lefigaro.fr/rss/figaro_actualites.xml",
            mapOf(
                NewsTopic.WORLD to feed("https://www.lefigaro.fr/rss/figaro_international.xml"),
                NewsTopic.POLITICS to feed("https://www.lefigaro.fr/rss/figaro_politique.xml"),
                NewsTopic.BUSINESS to feed("https://www.lefigaro.fr/rss/figaro_economie.xml"),
                NewsTopic.SPORTS to feed("https://www.lefigaro.fr/rss/figaro_sport.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://www.lefigaro.fr/rss/figaro_culture.xml"),
            )),
        p("france24_fr", "France 24 (FR)", "FR", "fr", "https://www.france24.com/fr/rss"),
        p("liberation", "Libération", "FR", "fr",
            "https://www.liberation.fr/arc/outboundfeeds/rss-all/?outputType=xml"),
        p("20minutes", "20 Minutes", "FR", "fr", "https://www.20minutes.fr/feeds/rss-une.xml"),
        p("lequipe", "L'Équipe", "FR", "fr", "https://dwh.lequipe.fr/api/edito/rss?path=/",
            dedicated("https://dwh.lequipe.fr/api/edito/rss?path=/", NewsTopic.SPORTS)),
        // Spain / Portugal
        p("elpais", "EL PAÍS", "ES", "es", "https://feeds.elpais.com/mrss-s/pages/ep/site/elpais.com/portada",
            mapOf(
                NewsTopic.WORLD to feed("https://feeds.elpais.com/mrss-s/pages/ep/site/elpais.com/section/internacional/portada"),
                NewsTopic.NATIONAL to feed("https://feeds.elpais.com/mrss-s/pages/ep/site/elpais.com/section/espana/portada"),
                NewsTopic.BUSINESS to feed("https://feeds.elpais.com/mrss-s/pages/ep/site/elpais.com/section/economia/portada"),
                NewsTopic.TECH to feed("https://feeds.elpais.com/mrss-s/pages/ep/site/elpais.com/section/tecnologia/portada"),
                NewsTopic.SCIENCE to feed("https://feeds.elpais.com/mrss-s/pages/ep/site/elpais.com/section/ciencia/portada"),
                NewsTopic.SPORTS to feed("https://feeds.elpais.com/mrss-s/pages/ep/site/elpais.com/section/deportes/portada"),
                NewsTopic.ENTERTAINMENT to feed("https://feeds.elpais.com/mrss-s/pages/ep/site/elpais.com/section/cultura/portada"),
            )),
        p("elmundo", "El Mundo", "ES", "es", "https://e00-elmundo.uecdn.es/elmundo/rss/portada.xml"),
        p("lavanguardia", "La Vanguardia", "ES", "es", "https://www.lavanguardia.com/rss/home.xml"),
        p("20minutos", "20minutos", "ES", "es", "https://www.20minutos.es/rss/"),
        p("marca", "MARCA", "ES", "es", "https://e00-marca.uecdn.es/rss/portada.xml",
            dedicated("https://e00-marca.uecdn.es/rss/portada.xml", NewsTopic.SPORTS)),
        p("publico_pt", "PÚBLICO", "PT", "pt", "https://feeds.feedburner.com/PublicoRSS"),
        p("rtp", "RTP Notícias", "PT", "pt", "https://www.rtp.pt/noticias/rss"),
        p("observador", "Observador", "PT", "pt", "https://observador.pt/feed/"),
        // Italy
        p("ansa", "ANSA", "IT", "it", "https://www.ansa.it/sito/notizie/topnews/topnews_rss.xml",
            mapOf(
                NewsTopic.WORLD to feed("https://www.ansa.it/sito/notizie/mondo/mondo_rss.xml"),
                NewsTopic.POLITICS to feed("https://www.ansa.it/sito/notizie/politica/politica_rss.xml"),
                NewsTopic.BUSINESS to feed("https://www.ansa.it/sito/notizie/economia/economia_rss.xml"),
                NewsTopic.SPORTS to feed("https://www.ansa.it/sito/notizie/sport/sport_rss.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://www.ansa.it/sito/notizie/cultura/cultura_rss.xml"),
            )),
        p("repubblica", "la Repubblica", "IT", "it", "https://www.repubblica.it/rss/homepage/rss2.0.xml"),
        p("skytg24", "Sky TG24", "IT", "it", "https://tg24.sky.it/rss/tg24.xml"),
        // Nordics
        p("svt", "SVT Nyheter", "SE", "sv", "https://www.svt.se/nyheter/rss.xml"),
        p("aftonbladet", "Aftonbladet", "SE", "sv", "https://rss.aftonbladet.se/rss2/small/pages/sections/senastenytt/"),
        p("dn", "Dagens Nyheter", "SE", "sv", "https://www.dn.se/rss/"),
        p("nrk", "NRK", "NO", "nb", "https://www.nrk.no/toppsaker.rss"),
        p("vg", "VG", "NO", "nb", "https://www.vg.no/rss/feed/"),
        p("dr", "DR Nyheder", "DK", "da", "https://www.dr.dk/nyheder/service/feeds/allenyheder"),
        p("yle", "Yle Uutiset", "FI", "fi", "https://feeds.yle.fi/uutiset/v1/majorHeadlines/YLE_UUTISET.rss"),
        p("yle_en", "Yle News", "FI", "en", "https://feeds.yle.fi/uutiset/v1/recent.rss?publisherIds=YLE_NEWS"),
        // Central / Eastern Europe
        p("tvn24", "TVN24", "PL", "pl", "https://tvn24.pl/najnowsze.xml"),
        p("polsatnews", "Polsat News", "PL", "pl", "https://www.polsatnews.pl/rss/wszystkie.xml"),
        p("idnes", "iDNES.cz", "CZ", "cs", "https://servis.idnes.cz/rss.aspx?c=zpravodaj"),
        p("ct24", "ČT24", "CZ", "cs", "https://ct24.ceskatelevize.cz/rss/hlavni-zpravy"),
        p("telex", "Telex", "HU", "hu", "https://telex.hu/rss"),
        p("digi24", "Digi24", "RO", "ro", "https://www.digi24.ro/rss"),
        p("hotnews", "HotNews.ro", "RO", "ro", "https://www.hotnews.ro/rss"),
        p("pravda_ua", "Українська правда", "UA", "uk", "https://www.pravda.com.ua/rss/"),
        p("kyivindependent", "The Kyiv Independent", "UA", "en", "https://kyivindependent.com/news-archive/rss/"),
        // Russia
        p("meduza", "Meduza", "RU", "ru", "https://meduza.io/rss/all"),
        p("bbc_russian", "BBC Русская служба", "RU", "ru", "https://feeds.bbci.co.uk/russian/rss.xml"),
        // Türkiye
        p("hurriyet", "Hürriyet", "TR", "tr", "https://www.hurriyet.com.tr/rss/anasayfa"),
        p("ntv_tr", "NTV", "TR", "tr", "https://www.ntv.com.tr/gundem.rss"),
        p("bbc_turkce", "BBC Türkçe", "TR", "tr", "https://feeds.bbci.co.uk/turkce/rss.xml"),
        // Middle East
        p("timesofisrael", "The Times of Israel", "IL", "en", "https://www.timesofisrael.com/feed/",
            mapOf(NewsTopic.TECH to feed("https://www.timesofisrael.com/tech-israel/feed/"))),
        p("ynet", "ynet", "IL", "he", "https://www.ynet.co.il/Integration/StoryRss2.xml",
            mapOf(
                NewsTopic.POLITICS to feed("https://www.ynet.co.il/Integration/StoryRss317.xml"),
                NewsTopic.BUSINESS to feed("https://www.ynet.co.il/Integration/StoryRss6.xml"),
                NewsTopic.TECH to feed("https://www.ynet.co.il/Integration/StoryRss544.xml"),
                NewsTopic.SPORTS to feed("https://www.ynet.co.il/Integration/StoryRss3.xml"),
                NewsTopic.HEALTH to feed("https://www.ynet.co.il/Integration/StoryRss1208.xml"),
                NewsTopic.SCIENCE to feed("https://www.ynet.co.il/Integration/StoryRss2142.xml"),
                NewsTopic.ENTERTAINMENT to feed("https://www.ynet.co.il/Integration/StoryRss538.xml"),
            )),
        p("ynet_flash", "ynet מבזקים", "IL", "he",
            "https://www.ynet.co.il/Integration/StoryRss1854.xml", classifiesArticles = false),
        p("israelhayom", "ישראל היום", "IL", "he", "https://www.israelhayom.co.il/rss.xml",
            mapOf(
                NewsTopic.WORLD to sections("world-news"),
                NewsTopic.POLITICS to sections("politics"),
                NewsTopic.BUSINESS to sections("business", "economy"),
                NewsTopic.TECH to sections("tech"),
                NewsTopic.SPORTS to sections("sport"),
                NewsTopic.HEALTH to sections("health"),
                NewsTopic.ENTERTAINMENT to sections("culture"),
            )),
        p("maariv", "מעריב", "IL", "he", "https://www.maariv.co.il/Rss/RssChadashot",
            mapOf(
                NewsTopic.WORLD to sections("world"),
                NewsTopic.POLITICS to sections("politics"),
                NewsTopic.BUSINESS to sections("business", "economy"),
                NewsTopic.SPORTS to sections("sport"),
                NewsTopic.HEALTH to sections("health"),
            )),
        p("aljazeera_ar", "الجزيرة نت", "QA", "ar",
            "https://www.aljazeera.net/aljazeerarss/a7c186be-1baa-4bd4-9d80-a84db769f779/73d0e1b4-532f-45ef-b135-bfdff8b8cab9"),
        p("bbc_arabic", "BBC عربي", "INT", "ar", "https://feeds.bbci.co.uk/arabic/rss.xml"),
        p("alarabiya", "Al Arabiya English", "AE", "en", "https://english.alarabiya.net/feed/rss2/en.xml"),
        p("arabnews", "Arab News", "SA", "en", "https://www.arabnews.com/rss.xml"),
        p("bbc_persian", "BBC فارسی", "IR", "fa", "https://feeds.bbci.co.uk/persian/rss.xml"),
        // South Asia
        p("toi", "The Times of India", "IN", "en", "https://timesofindia.indiatimes.com/rssfeedstopstories.cms",
            mapOf(
                NewsTopic.NATIONAL to feed("https://timesofindia.indiatimes.com/rssfeeds/-2128936835.cms"),
                NewsTopic.WORLD to feed("https://timesofindia.indiatimes.com/rssfeeds/296589292.cms"),
                NewsTopic.BUSINESS to feed("https://timesofindia.indiatimes.com/rssfeeds/1898055.cms"),
                NewsTopic.SPORTS to feed("https://timesofindia.indiatimes.com/rssfeeds/4719148.cms"),
                NewsTopic.ENTERTAINMENT to feed("https://timesofindia.indiatimes.com/rssfeeds/1081479906.cms"),
            )),
        p("thehindu", "The Hindu", "IN", "en", "https://www.thehindu.com/news/feeder/default.rss",
            mapOf(
                NewsTopic.NATIONAL to feed("https://www.thehindu.com/news/national/feeder/default.rss"),
                NewsTopic.WORLD to feed("https://www.thehindu.com/news/international/feeder/default.rss"),
                NewsTopic.BUSINESS to feed("https://www.thehindu.com/business/feeder/default.rss"),
                NewsTopic.SPORTS to feed("https://www.thehindu.com/sport/feeder/default.rss"),
                NewsTopic.SCIENCE to feed("https://www.thehindu.com/sci-tech/science/feeder/default.rss"),
                NewsTopic.TECH to feed("https://www.thehindu.com/sci-tech/technology/feeder/default.rss"),
                NewsTopic.ENTERTAINMENT to feed("https://www.thehindu.com/entertainment/feeder/default.rss"),
            )),
        p("ndtv", "NDTV", "IN", "en", "https://feeds.feedburner.com/ndtvnews-top-stories"),
        p("indianexpress", "The Indian Express", "IN", "en", "https://indianexpress.com/feed/"),
        p("hindustantimes", "Hindustan Times", "IN", "en", "https://www.hindustantimes.com/feeds/rss/india-news/rssfeed.xml"),
        p("bbc_hindi", "BBC हिंदी", "IN", "hi", "https://feeds.bbci.co.uk/hindi/rss.xml"),
        p("dawn", "DAWN", "PK", "en", "https://www.dawn.com/feeds/home"),
        // East / Southeast Asia
        p("japantimes", "The Japan Times", "JP", "en", "https://www.japantimes.co.jp/feed/"),
        p("yonhap", "Yonhap News", "KR", "en", "https://en.yna.co.kr/RSS/news.xml"),
        p("koreaherald", "The Korea Herald", "KR", "en", "https://www.koreaherald.com/rss/newsAll"),
        p("scmp", "South China Morning Post", "HK", "en", "https://www.scmp.com/rss/91/feed"),
        p("rthk", "RTHK News", "HK", "en", "https://rthk.hk/rthk/news/rss/e_expressnews_elocal.xml"),
        p("bbc_chinese", "BBC 中文", "CN", "zh", "https://feeds.bbci.co.uk/zhongwen/simp/rss.xml"),
        p("taipeitimes", "Taipei Times", "TW", "en", "https://www.taipeitimes.com/xml/index.rss"),
        p("cna", "CNA", "SG", "en", "https://www.channelnewsasia.com/rssfeeds/8395986",
            mapOf(NewsTopic.WORLD to feed("https://www.channelnewsasia.com/rssfeeds/8395744"))),
        p("straitstimes", "The Straits Times", "SG", "en", "https://www.straitstimes.com/news/singapore/rss.xml"),
        p("antara", "ANTARA", "ID", "id", "https://www.antaranews.com/rss/terkini.xml"),
        p("rappler", "Rappler", "PH", "en", "https://www.rappler.com/feed/"),
        p("inquirer", "Inquirer.net", "PH", "en", "https://www.inquirer.net/fullfeed"),
        p("bangkokpost", "Bangkok Post", "TH", "en", "https://www.bangkokpost.com/rss/data/topstories.xml"),
        p("vnexpress_en", "VnExpress International", "VN", "en", "https://e.vnexpress.net/rss/news.rss"),
        // Latin America
        p("g1", "g1", "BR", "pt", "https://g1.globo.com/rss/g1/",
            mapOf(
                NewsTopic.POLITICS to feed("https://g1.globo.com/rss/g1/politica/"),
                NewsTopic.BUSINESS to feed("https://g1.globo.com/rss/g1/economia/"),
                NewsTopic.TECH to feed("https://g1.globo.com/rss/g1/tecnologia/"),
                NewsTopic.SCIENCE to feed("https://g1.globo.com/rss/g1/ciencia/"),
                NewsTopic.HEALTH to feed("https://g1.globo.com/rss/g1/saude/"),
                NewsTopic.WORLD to feed("https://g1.globo.com/rss/g1/mundo/"),
                NewsTopic.ENTERTAINMENT to feed("https://g1.globo.com/rss/g1/pop-arte/"),
            )),
        p("folha", "Folha de S.Paulo", "BR", "pt", "https://feeds.folha.uol.com.br/emcimadahora/rss091.xml"),
        p("cnnbrasil", "CNN Brasil", "BR", "pt", "https://www.cnnbrasil.com.br/feed/"),
        p("bbc_brasil", "BBC News Brasil", "BR", "pt", "https://feeds.bbci.co.uk/portuguese/rss.xml"),
        p("eluniversal_mx", "El Universal", "MX", "es", "https://www.eluniversal.com.mx/arc/outboundfeeds/rss/?outputType=xml"),
        p("bbc_mundo", "BBC News Mundo", "MX", "es", "https://feeds.bbci.co.uk/mundo/rss.xml"),
        p("infobae", "Infobae", "AR", "es", "https://www.infobae.com/arc/outboundfeeds/rss/"),
        p("clarin", "Clarín", "AR", "es", "https://www.clarin.com/rss/lo-ultimo/"),
        p("lanacion_ar", "LA NACION", "AR", "es", "https://www.lanacion.com.ar/arc/outboundfeeds/rss/?outputType=xml"),
        p("eltiempo", "EL TIEMPO", "CO", "es", "https://www.eltiempo.com/rss/colombia.xml"),
        p("latercera", "La Tercera", "CL", "es", "https://www.latercera.com/arc/outboundfeeds/rss/?outputType=xml"),
        // Africa
        p("dailymaverick", "Daily Maverick", "ZA", "en", "https://www.dailymaverick.co.za/dmrss/"),
        p("punch", "Punch", "NG", "en", "https://punchng.com/feed/"),
        p("premiumtimes", "Premium Times", "NG", "en", "https://www.premiumtimesng.com/feed"),
        p("vanguard_ng", "Vanguard", "NG", "en", "https://www.vanguardngr.com/feed/"),
        p("nation_ke", "Nation", "KE", "en", "https://nation.africa/kenya/rss.xml"),
        p("hespress_en", "Hespress English", "MA", "en", "https://en.hespress.com/feed"),
        p("africanews", "Africanews", "INT", "en", "https://www.africanews.com/feed/rss"),
    )

    /**
     * Built once from `presets` so that `isPreset` is a hash-set lookup rather than a scan of the
     * whole list. Because it is a set, two entries with the same id would collapse into one member
     * here. The set is case-sensitive: "bbc" is a member, "BBC" is not.
     */
    private val presetIds = presets.map { it.id }.toSet()

    /** Distinct preset countries, in order of first appearance in [presets]. */
    val countries: List<String> = presets.map { it.country }.distinct()

    /**
     * Keys are uppercase two-letter region codes, matched against the uppercased argument of
     * `defaultsFor`. Each list gives local keys in priority order; `defaultsFor` keeps at most
     * four keys in total after appending international ones, so a local list longer than four
     * would be cut. Several preset regions have no entry here, among them "INT", "RU", "QA", "IR"
     * and "CN", and those all resolve to `FALLBACK_DEFAULTS`. Because this is built with `mapOf`,
     * a repeated key would keep only its last list.
     */
    private val countryDefaults: Map<String, List<String>> = mapOf(
        "US" to listOf("fox", "npr", "cbsnews"),
        "GB" to listOf("bbc", "sky", "guardian"),
        "IE" to listOf("rte", "bbc"),
        "CA" to listOf("cbc", "globalnews"),
        "AU" to listOf("abc_au", "guardian_au"),
        "NZ" to listOf("rnz", "nzherald"),
        "NL" to listOf("nos", "nunl"),
        "BE" to listOf("vrtnws", "hln"),
        "DE" to listOf("tagesschau", "spiegel"),
        "AT" to listOf("orf", "derstandard"),
        "CH" to listOf("srf", "nzz"),
        "FR" to listOf("lemonde", "franceinfo"),
        "ES" to listOf("elpais", "elmundo"),
        "PT" to listOf("publico_pt", "rtp"),
        "IT" to listOf("ansa", "repubblica"),
        "SE" to listOf("svt", "dn"),
        "NO" to listOf("nrk", "vg"),
        "DK" to listOf("dr"),
        "FI" to listOf("yle"),
        "PL" to listOf("tvn24", "polsatnews"),
        "CZ" to listOf("ct24", "idnes"),
        "HU" to listOf("telex"),
        "RO" to listOf("digi24", "hotnews"),
        "UA" to listOf("pravda_ua", "kyivindependent"),
        "TR" to listOf("hurriyet", "ntv_tr"),
        "IL" to listOf("ynet", "israelhayom"),
        "IN" to listOf("toi", "thehindu"),
        "PK" to listOf("dawn"),
        "JP" to listOf("japantimes"),
        "KR" to listOf("yonhap", "koreaherald"),
        "HK" to listOf("rthk", "scmp"),
        "TW" to listOf("taipeitimes"),
        "SG" to listOf("cna", "straitstimes"),
        "ID" to listOf("antara"),
        "PH" to listOf("rappler", "inquirer"),
        "TH" to listOf("bangkokpost"),
        "VN" to listOf("vnexpress_en"),
        "BR" to listOf("g1", "folha"),
        "MX" to listOf("eluniversal_mx", "bbc_mundo"),
        "AR" to listOf("infobae", "clarin"),
        "CO" to listOf("eltiempo"),
        "CL" to listOf("latercera"),
        "ZA" to listOf("dailymaverick"),
        "NG" to listOf("punch", "premiumtimes"),
        "KE" to listOf("nation_ke"),
        "MA" to listOf("hespress_en"),
        "SA" to listOf("arabnews"),
        "AE" to listOf("alarabiya"),
    )

    /**
     * Returned unchanged, with no international keys appended and no cap applied, whenever the
     * region lookup yields nothing. This happens for null, for an unknown code and for "INT". Its
     * three keys are in the order the caller receives them.
     */
    private val FALLBACK_DEFAULTS = listOf("fox", "sky", "bbc")

    /**
     * Returns the initial list of preset keys for a region code. The result is either the local
     * list followed by international picks, capped at four, or the fallback list. Worked cases:
     * "US" gives fox, npr, cbsnews, bbc; "GB" gives bbc, sky, guardian, aljazeera; "IE" gives rte,
     * bbc, aljazeera; "DK" gives dr, bbc, aljazeera; null or "QA" gives fox, sky, bbc. Lookup
     * ignores case, so "us" behaves like "US".
     */
    fun defaultsFor(country: String?): List<String> {
        // `uppercase()` in Kotlin is locale-independent, so "gb" becomes "GB" even under a default
        // locale with special casing rules. A null country makes the key null, and the map has no
        // null key, so the elvis operator turns the miss into an empty list. Unknown codes go
        // through the same path.
        val local = countryDefaults[country?.uppercase()] ?: emptyList()
        // An empty local list exits early, so the fallback never receives the international keys
        // or the four-item cap below. No entry in `countryDefaults` is an empty list, so in
        // practice this branch is reached only on a lookup miss.
        if (local.isEmpty()) return FALLBACK_DEFAULTS
        // Removes international keys the region already lists, so the final list has no duplicate
        // ids. For "GB" the local list already contains bbc, so only aljazeera remains. For "IE"
        // bbc is likewise dropped. For "US" both bbc and aljazeera survive.
        val international = listOf("bbc", "aljazeera").filterNot { it in local }
        // Local keys come first, so the cap trims international keys before any local ones
        // whenever the local list has at most four entries. "US" has 3 local plus 2 international,
        // which is 5, so `take(4)` drops aljazeera. "NL" has 2 plus 2, which is exactly 4, so
        // nothing is dropped. For a local list of four or more, no international key would
        // survive.
        return (local + international).take(4)
    }

    /**
     * Reads the locale on every call rather than caching it, so a later change to the JVM default
     * locale changes what this returns. The result depends only on the locale's region, never on
     * its language.
     */
    fun getDefaultSelection(): List<String> {
        // `Locale.country` is the region subtag. A locale whose region is a three-digit UN M.49
        // area code, such as "419", finds no entry in `countryDefaults` and falls back to
        // `FALLBACK_DEFAULTS`. The same happens for a region with no entry here, such as "RU".
        val country = Locale.getDefault().country
        return defaultsFor(country)
    }

    /**
     * Exact, case-sensitive membership test against the ids gathered from `presets` when the
     * object initialized. Entries added anywhere else after that point are not seen here.
     */
    fun isPreset(id: String): Boolean = id in presetIds
}
