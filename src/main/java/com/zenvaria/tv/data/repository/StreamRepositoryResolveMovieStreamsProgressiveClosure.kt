/*
 * Supplies a movie's streams to a callback flow as they arrive. A YouTube meta id short-circuits
 * into one finished result. Any other id starts a worker coroutine in the repository's scope, with
 * an AddonNoticeSink as a context element. The producer then stays suspended until the channel is
 * closed, and at that point the worker job is cancelled.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/**
 * Progressive movie stream fetching, run as the block of a callback flow.
 */
internal class StreamRepositoryResolveMovieStreamsProgressiveClosure(
    private val imdbId: String,
    private val repository: StreamRepository,
    private val nativeType: String,
    private val sequential: Boolean,
    private val title: String,
    private val forceRefresh: Boolean,
    private val year: Int?
) : suspend (ProducerScope<ProgressiveStreamResult>) -> Unit {

    override suspend fun invoke(producer: ProducerScope<ProgressiveStreamResult>) {
        // A YouTube meta id resolves directly to a single, complete result.
        YouTubeCollection.videoIdFromMetaId(imdbId)?.let { videoId ->
            producer.trySend(
                ProgressiveStreamResult(
                    streams = listOf(YouTubeCollection.stream(videoId)),
                    addonResults = emptyList(),
                    completedAddons = 1,
                    totalAddons = 1,
                    isComplete = true
                )
            )
            // Closing first lets the awaitClose below return at once instead of waiting for the
            // collector to cancel.
            producer.close()
            producer.awaitClose {}
            return
        }

        // The same sink is passed both as coroutine context and to the worker, so notices raised
        // inside the job reach the progress results.
        val noticeSink = AddonNoticeSink()
        val job = repository.repositoryScope.launch(
            noticeSink,
            block = StreamRepositoryResolveMovieStreamsProgressiveWorkerJobClosure1x1(
                repository,
                nativeType,
                imdbId,
                sequential,
                title,
                forceRefresh,
                producer,
                noticeSink,
                year
            )
        )
        // The job belongs to the repository's scope rather than the producer's, so this cancel is
        // its only link to the flow's lifetime.
        producer.awaitClose { job.cancel() }
    }
}
