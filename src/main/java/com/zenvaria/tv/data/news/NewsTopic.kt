/*
 * Lists the news topics, each with a stable string id used in stored JSON. fromId returns null for
 * unknown or null ids.
 */
package com.zenvaria.tv.data.news

enum class NewsTopic(val id: String) {
    WORLD("world"),
    NATIONAL("national"),
    POLITICS("politics"),
    BUSINESS("business"),
    TECH("tech"),
    SCIENCE("science"),
    HEALTH("health"),
    CLIMATE("climate"),
    SPORTS("sports"),
    ENTERTAINMENT("entertainment"),
    GAMING("gaming");

    companion object {
        fun fromId(id: String?): NewsTopic? = entries.firstOrNull { it.id == id }
    }
}
