/*
 * Carries a partner link from an incoming intent to the UI. fromIntent pulls the trimmed link
 * extra, and offer stores it in the singleton inbox under a fresh id. Observers read pending, and
 * consume clears the value only if what they read is still current.
 */
package com.zenvaria.tv.navigation

import android.content.Intent
import com.zenvaria.tv.data.model.MediaType
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A partner's link into the app, as it reaches MainActivity in the extras of its intent. Where it
 * leads is asked of the partner backend (PartnerOpenLinkResolver).
 */
data class PartnerOpenRequest(val link: String) {
    /**
     * fromIntent trims the extra and treats an absent or blank one as no request.
     */
    companion object {
        const val EXTRA_LINK = "com.zenvaria.tv.partner.OPEN_LINK"

        /** The request carried by [intent], or null when it carries no link. */
        fun fromIntent(intent: Intent?): PartnerOpenRequest? =
            intent?.getStringExtra(EXTRA_LINK)?.trim()?.takeIf { it.isNotEmpty() }?.let(::PartnerOpenRequest)
    }
}

/** Where a partner link leads: a title's Details page, at an episode for a show. */
data class PartnerOpenTarget(
    val mediaType: MediaType,
    val mediaId: Int,
    val season: Int? = null,
    val episode: Int? = null
)

/** A partner link waiting to be opened; [id] tells two arrivals of the same link apart. */
data class PendingPartnerOpenLink(val id: Long, val request: PartnerOpenRequest)

/** The partner link that arrived last, kept until the app has opened it or it was cancelled. */
@Singleton
class PartnerOpenLinkInbox @Inject constructor() {
    /**
     * Ids start at 1 and grow with each offer, so the same link offered twice gives two unequal
     * pending values.
     */
    private val ids = AtomicLong()
    /**
     * consume's compareAndSet compares by equality. Because the id differs between offers, a
     * caller holding an older pending value cannot clear a newer one, even for the same link.
     */
    private val mutablePending = MutableStateFlow<PendingPartnerOpenLink?>(null)
    val pending: StateFlow<PendingPartnerOpenLink?> = mutablePending.asStateFlow()

    /** Keeps [request] as the pending link, in place of an earlier one. */
    fun offer(request: PartnerOpenRequest) {
        mutablePending.value = PendingPartnerOpenLink(ids.incrementAndGet(), request)
    }

    /** Takes [link] out while it is still the pending one; false once a newer link replaced it. */
    fun consume(link: PendingPartnerOpenLink): Boolean = mutablePending.compareAndSet(link, null)
}
