/*
 * Runs an episode's progressive stream resolution as a channel producer. Invoking it launches the
 * resolution as a job on the repository's scope and passes the producer along so that job can send
 * results. It then suspends until the channel closes or the collecting side is cancelled, and at
 * that point it cancels the job.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/**
 * Producer body of the progressive episode stream flow: the actual resolution runs in a
 * worker job on the repository scope, which is cancelled once the flow collector goes away.
 */
internal class StreamRepositoryResolveEpisodeStreamsProgressiveClosure(
    private val tmdbId: Int?,
    private val repository: StreamRepository,
    private val genreIds: List<Int>,
    private val originalLanguage: String?,
    private val imdbId: String?,
    private val nativeType: String?,
    private val season: Int,
    private val episode: Int,
    private val animeQueryOverride: String?,
    private val sequential: Boolean,
    private val title: String,
    private val forceRefresh: Boolean,
    private val tvdbId: Int?,
    private val airDate: String?
) : suspend (ProducerScope<ProgressiveStreamResult>) -> Unit {

    override suspend fun invoke(producer: ProducerScope<ProgressiveStreamResult>) {
        // A TMDB id of zero or below is treated as absent, so 0 or -1 reaches the worker as null.
        val validTmdbId = tmdbId?.takeIf { it > 0 }
        // The same sink is both the job's context element and a worker argument.
        val sink = AddonNoticeSink()
        // The job runs on the repository scope rather than as a child of the producer, so the
        // awaitClose handler below is what ends it.
        val workerJob = repository.repositoryScope.launch(
            sink,
            block = StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobClosure1x1(
                repository,
                validTmdbId,
                genreIds,
                originalLanguage,
                imdbId,
                nativeType,
                season,
                episode,
                animeQueryOverride,
                sequential,
                title,
                forceRefresh,
                producer,
                tvdbId,
                airDate,
                sink
            )
        )
        // Without this suspension the producer body would return and close the channel at once.
        producer.awaitClose { workerJob.cancel() }
    }
}
