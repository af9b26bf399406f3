/*
 * Keeps a lookup's add-on notices in first-seen order with duplicates dropped. add and snapshot
 * lock the same set, so coroutines may add while another reads, and snapshot returns a copy.
 */
package com.zenvaria.tv.data.repository

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Collects the messages add-ons send for the user during one stream lookup; it rides in the
 * lookup's coroutine context.
 */
class AddonNoticeSink : AbstractCoroutineContextElement(AddonNoticeSink) {
    companion object Key : CoroutineContext.Key<AddonNoticeSink>

    private val notices = LinkedHashSet<String>()

    fun add(notice: String) {
        synchronized(notices) { notices += notice }
    }

    fun snapshot(): List<String> = synchronized(notices) { notices.toList() }
}
