/*
 * Sports whose names prefix team labels, as SPORT~team, in badge and team queries.
 */
package com.zenvaria.tv.data.repository

internal val badgeSports = setOf("FOOTBALL", "BASKETBALL", "AMERICAN_FOOTBALL", "HOCKEY", "BASEBALL", "RUGBY", "CRICKET", "AUSTRALIAN_FOOTBALL", "VOLLEYBALL", "HANDBALL")
