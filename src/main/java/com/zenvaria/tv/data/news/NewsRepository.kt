/*
 * Fetches news feeds and article pages over HTTP and turns them into article lists and extracted
 * full articles, caching both in memory. The single-provider headlines call reads a feed through
 * fetch and NewsParsers and caches it per provider id and url for five minutes. The topic overload
 * gathers feed URLs and path sections from the provider's topic sources, passes them to a
 * coroutineScope block, and interleaves the per-source results. fullArticle prefers the feed's
 * embedded HTML, otherwise downloads the page with fetchPage, and caches the extracted article by
 * link. Both caches are only touched inside synchronized blocks.
 */
package com.zenvaria.tv.data.news

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import com.zenvaria.tv.util.AppLogger
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

@Singleton
class NewsRepository @Inject constructor(
    okHttpClient: OkHttpClient,
) {
    /**
     * Keyed by "id|url"; probeFeed also writes here, so a successful probe serves the next
     * headlines call from cache within the TTL.
     */
    private val feeds = HashMap<String, CachedFeed>()
    private val articles = NewsRepositoryArticlesClosure()

    /**
     * Cookies are ignored and connects time out after 20 seconds; other settings come from the
     * injected client.
     */
    internal val client = okHttpClient.newBuilder()
        .cookieJar(CookieJar.NO_COOKIES)
        .connectTimeout(20, TimeUnit.SECONDS)
        .build()

    internal suspend fun fetch(url: String): String =
        withContext(Dispatchers.IO, NewsRepositoryFetchClosure2(url, this))

    // Sites that refuse the reader agent are retried once with a browser agent.
    internal suspend fun fetchPage(url: String): Document = withContext(Dispatchers.IO) {
        try {
            fetchPageAs(url, READER_UA)
        } catch (e: RefusedException) {
            fetchPageAs(url, FALLBACK_BROWSER_UA)
        }
    }

    private fun fetchPageAs(url: String, userAgent: String): Document {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("Accept", "text/html,application/xhtml+xml;q=0.9,*/*;q=0.8")
            .header("Accept-Language", "${Locale.getDefault().toLanguageTag()},en;q=0.7")
            .build()
        return client.newCall(request).execute().use {
            val code = it.code
            // Checked before isSuccessful so refusal codes become RefusedException, which
            // fetchPage retries, rather than a plain IOException.
            if (code in REFUSED_CODES) {
                throw RefusedException("HTTP $code for $url")
            }
            if (!it.isSuccessful) throw IOException("HTTP $code for $url")
            val body = it.body ?: throw IOException("Empty page $url")
            // A page larger than the cap is truncated and Jsoup parses only the bytes read.
            val bytes = body.byteStream().readCapped(MAX_PAGE_BYTES)
            // A null charset leaves detection to Jsoup; the final request URL, after redirects, is
            // the base for relative links.
            Jsoup.parse(
                ByteArrayInputStream(bytes),
                body.contentType()?.charset()?.name(),
                it.request.url.toString(),
            )
        }
    }

    private fun InputStream.readCapped(max: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val buf = ByteArray(16384)
        use { stream ->
            while (out.size() < max) {
                // The read length never exceeds the remaining room: with 1,000 bytes left under
                // the cap, at most 1,000 are read, so the output stops exactly at max.
                val read = stream.read(buf, 0, minOf(buf.size, max - out.size()))
                if (read < 0) break
                out.write(buf, 0, read)
            }
        }
        return out.toByteArray()
    }

    suspend fun fullArticle(article: NewsArticle): ExtractedArticle? {
        // The lock covers only the lookup, so two concurrent calls for one link may both extract,
        // and the later put wins.
        synchronized(articles) { articles[article.link] }?.let { return it }

        val extracted = article.contentHtml?.let { content ->
            withContext(Dispatchers.Default, NewsRepositoryFullArticleFromFeedClosure1x1(content, article))
        } ?: fetchPage(article.link).let { document ->
            withContext(Dispatchers.Default, NewsRepositoryFullArticleExtractedClosure1x1(document, article))
        }
        // A failed extraction is not cached, so the next call tries again.
        if (extracted == null) return null

        synchronized(articles) { articles.put(article.link, extracted) }
        return extracted
    }

    suspend fun headlines(
        provider: NewsProvider,
        topics: List<NewsTopic>,
        forceRefresh: Boolean,
    ): List<NewsArticle>? {
        if (topics.isEmpty() || provider.isCustom) {
            return headlines(provider, forceRefresh)
        }

        val wanted = topics.mapNotNull { topic ->
            provider.sourceFor(topic)?.let { topic to it }
        }
        // Returns an empty list, not null, when the provider has no source for any requested
        // topic.
        if (wanted.isEmpty()) return emptyList()

        val feedUrls = wanted.mapNotNull { (_, source) -> source.feedUrl }.toList()
        // Path sections from every wanted source are merged into one source.
        val scrapeSource = NewsTopicSource(
            pathSections = wanted.flatMap { (_, source) -> source.pathSections }.toList(),
        )
        val classifiedTopics = wanted.filter { (_, source) -> source.classify }
            .map { (topic, _) -> topic }
            .toSet()

        val results = coroutineScope(
            NewsRepositoryHeadlinesResultsClosure(
                feedUrls,
                scrapeSource,
                classifiedTopics,
                this,
                provider,
                forceRefresh,
            )
        )

        val firstFailure = results.firstOrNull { it.isFailure }
        // Throws only when every source failed; partial failures become empty lists in the merge.
        if (firstFailure != null && results.all { it.isFailure }) throw firstFailure.exceptionOrNull()!!

        return NewsMerge.interleave(results.map { it.getOrNull().orEmpty() })
    }

    suspend fun probeFeed(provider: NewsProvider): String? {
        val xml = fetch(provider.url)
        val items = NewsParsers.parseFeed(xml, provider)
        if (items.isEmpty()) {
            AppLogger.breadcrumb("news", "No articles in ${provider.url}")
            return null
        }
        synchronized(feeds) { feeds[provider.id + "|" + provider.url] = CachedFeed(items, System.currentTimeMillis()) }
        return NewsParsers.feedTitle(xml)
    }

    suspend fun headlines(provider: NewsProvider, forceRefresh: Boolean = false): List<NewsArticle>? {
        val key = provider.id + "|" + provider.url
        synchronized(feeds) { feeds[key] }?.let { cached ->
            if (!forceRefresh && System.currentTimeMillis() - cached.fetchedAt < FEED_TTL_MS) {
                return cached.articles
            }
        }

        val xml = fetch(provider.url)
        val items = NewsParsers.parseFeed(xml, provider)
        // An empty feed returns null and leaves any older cache entry in place.
        if (items.isEmpty()) {
            AppLogger.breadcrumb("news", "No articles in ${provider.url}")
            return null
        }
        synchronized(feeds) { feeds[key] = CachedFeed(items, System.currentTimeMillis()) }
        return items
    }

    /**
     * Extends IOException, so a refusal that survives the fallback reaches callers as an ordinary
     * IOException.
     */
    private class RefusedException(message: String) : IOException(message)

    private data class CachedFeed(val articles: List<NewsArticle>, val fetchedAt: Long)

    private companion object {
        const val ARTICLE_CACHE_SIZE = 30
        const val BROWSER_UA =
            "Mozilla/5.0 (Linux; Android 11) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Safari/537.36"
        const val FALLBACK_BROWSER_UA =
            "Mozilla/5.0 (Android 14; Mobile; rv:133.0) Gecko/133.0 Firefox/133.0"
        const val FEED_TTL_MS = 300_000L
        const val MAX_PAGE_BYTES = 4 * 1024 * 1024

        const val READER_UA =
            "NewsReader (Linux; Android) news reader (+https://newsreader.example)"

        /**
         * Responses with these codes are treated as the site refusing the user agent.
         */
        val REFUSED_CODES = setOf(401, 402, 403, 406, 429)
    }
}
