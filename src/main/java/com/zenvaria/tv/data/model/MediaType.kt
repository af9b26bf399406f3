/*
 * Tells movies apart from series wherever titles are handled.
 */
package com.zenvaria.tv.data.model

/**
 * Kind of a title: a movie or a TV series.
 */
enum class MediaType {
    MOVIE,
    TV
}
