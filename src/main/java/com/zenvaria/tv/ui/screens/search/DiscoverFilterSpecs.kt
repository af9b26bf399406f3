/*
 * Turns the search state into data for the discover filter UI: discoverChips builds the chip row,
 * and filterPanelSpec builds the sections of the panel a chip opens. Every option's selected flag
 * is read from the state at build time, and its click calls the matching DiscoverFilterActions
 * callback. Nothing is stored here, so both lists are rebuilt from each new state to reflect a
 * change.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.R

/** TMDB's movie genres (series genres are mapped from these for series requests). */
val DISCOVER_GENRES: List<Genre> = listOf(
    Genre(28, "Action"), Genre(12, "Adventure"), Genre(16, "Animation"), Genre(35, "Comedy"),
    Genre(80, "Crime"), Genre(99, "Documentary"), Genre(18, "Drama"), Genre(10751, "Family"),
    Genre(14, "Fantasy"), Genre(36, "History"), Genre(27, "Horror"), Genre(10402, "Music"),
    Genre(9648, "Mystery"), Genre(10749, "Romance"), Genre(878, "Science Fiction"), Genre(53, "Thriller"),
    Genre(10752, "War"), Genre(37, "Western"),
)

/** Decades from the 1950s, newest first; the current one ends this year. */
internal fun discoverDecades(currentYear: Int): List<Decade> =
    (currentYear / 10 * 10 downTo 1950 step 10).map { start -> Decade(start, minOf(start + 9, currentYear)) }

/**
 * Shared by the "from" and "to" dropdowns, each of which puts an Any entry in front of these
 * values.
 */
private val RATING_STEPS = listOf(5.0, 6.0, 7.0, 8.0, 9.0)
/**
 * Shown as "50+", "100+" and so on, after an Any entry.
 */
private val VOTE_STEPS = listOf(50, 100, 500, 1000)
/**
 * Together with the Any tile these make five tiles, which fill the 5-column certification row.
 */
private val CERTIFICATIONS = listOf("G", "PG", "PG-13", "R")
/**
 * Pairs each language code with its label resource. A null resource means the code itself is
 * shown, so the first entry reads "en".
 */
private val LANGUAGES = listOf("en" to null, "ja" to R.string.search_filter_language_ja, "ko" to R.string.search_filter_language_ko, "hi" to R.string.search_filter_language_hi)

/**
 * The chips of the discover filter bar for [state]: type (segments), the panels, hide watched, and
 * Clear while anything is set. [label] reads a string resource.
 */
internal fun discoverChips(state: SearchUiState, actions: DiscoverFilterActions, label: (Int) -> String): List<DiscoverChip> = buildList {
    // Segment order follows DiscoverType.entries, and selectedSegment is the state type's place in
    // that list.
    val types = DiscoverType.entries
    // onActivate moves to the next type and wraps around: with four types, the last (index 3) goes
    // to (3 + 1) % 4 = 0.
    add(
        DiscoverChip(
            id = DiscoverFilterId.TYPE, key = "type", label = label(R.string.search_filter_all),
            hasPanel = false, isSet = state.selectedType != DiscoverType.ALL,
            segments = types.map { label(typeLabel(it)) }, selectedSegment = types.indexOf(state.selectedType),
            onSelectSegment = { actions.onSelectType(types[it]) },
            onActivate = { actions.onSelectType(types[(types.indexOf(state.selectedType) + 1) % types.size]) },
        )
    )
    // An empty selection gives a null value, so the chip shows as unset. Otherwise the names are
    // joined with ", ".
    add(panelChip(DiscoverFilterId.GENRE, label(R.string.search_filter_genre), state.selectedGenres.takeIf { it.isNotEmpty() }?.joinToString { it.name }, actions))
    // The popular sort counts as no filter.
    add(panelChip(DiscoverFilterId.SORT, label(R.string.search_filter_sort), state.sort.takeIf { it != SortOption.POPULAR }?.let { label(it.label) }, actions))
    // Min and max are joined with "-", for example "6.0-8.0", or a single "6.0". With neither set,
    // the vote minimum shows instead, as "500+".
    add(panelChip(DiscoverFilterId.RATING, label(R.string.search_filter_rating), state.rating.takeIf { it.isSet() }?.let { r -> listOfNotNull(r.min, r.max).joinToString("-") { it.toString() }.ifEmpty { "${r.minVotes}+" } }, actions))
    // An exact year takes precedence over a decade. A decade starting in 1990 reads "1990s".
    add(panelChip(DiscoverFilterId.YEAR, label(R.string.search_filter_year), state.year?.toString() ?: state.decade?.let { "${it.start}s" }, actions))
    add(panelChip(DiscoverFilterId.LANGUAGE, label(R.string.search_filter_language), state.language, actions))
    // The chip can only be used while the type is MOVIES, but any value it already holds is still
    // shown.
    add(panelChip(DiscoverFilterId.CERTIFICATION, label(R.string.search_filter_age), state.certification, actions)
        .copy(isEnabled = state.selectedType == DiscoverType.MOVIES))
    // Toggles hide-watched in place; it has no panel.
    add(DiscoverChip(DiscoverFilterId.HIDE_WATCHED, "hide_watched", label(R.string.search_filter_hide_watched), hasPanel = false, isSet = state.hideWatched, onActivate = actions.onToggleHideWatched))
    // Clear is added only while some filter is active, so the chip count changes with the state.
    if (state.hasAnyFilter) {
        add(DiscoverChip(DiscoverFilterId.CLEAR, "clear", label(R.string.search_filter_clear), hasPanel = false, onActivate = actions.onClearFilters))
    }
}

/**
 * The key is the id's name in lower case, such as "genre". The chip counts as set exactly when it
 * has a value, and activating it opens its panel.
 */
private fun panelChip(id: DiscoverFilterId, label: String, value: String?, actions: DiscoverFilterActions) =
    DiscoverChip(id = id, key = id.name.lowercase(), label = label, value = value, isSet = value != null, onActivate = { actions.onOpenPanel(id) })

internal fun typeLabel(type: DiscoverType): Int = when (type) {
    DiscoverType.ALL -> R.string.search_filter_all
    DiscoverType.MOVIES -> R.string.movies
    DiscoverType.TV_SHOWS -> R.string.tv_shows
    DiscoverType.ANIME -> R.string.search_filter_anime
}

/** The panel of chip [id] for [state]; its options act through [actions]. */
internal fun filterPanelSpec(
    id: DiscoverFilterId,
    state: SearchUiState,
    actions: DiscoverFilterActions,
    currentYear: Int,
    label: (Int) -> String,
): FilterPanelSpec? {
    // The shared "any" label heads every dropdown and the language and certification tiles.
    val any = label(R.string.search_filter_any)
    val sections = when (id) {
        // Two sections: the match-mode pair, where exactly one tile is selected since they read
        // the same flag, and a 4-column grid of genre toggles.
        DiscoverFilterId.GENRE -> listOf(
            PanelSection("match", label(R.string.search_filter_match_hint), PanelEntries.Tiles(listOf(
                PanelOption("match_any", label(R.string.search_filter_match_any), !state.matchAllGenres) { actions.onMatchAllGenres(false) },
                PanelOption("match_all", label(R.string.search_filter_match_all), state.matchAllGenres) { actions.onMatchAllGenres(true) },
            )), columns = 2),
            PanelSection("genres", label(R.string.search_filter_genres), PanelEntries.Tiles(DISCOVER_GENRES.map { genre ->
                PanelOption("genre_${genre.id}", genre.name, genre in state.selectedGenres) { actions.onToggleGenre(genre) }
            }), columns = 4),
        )
        DiscoverFilterId.SORT -> listOf(
            PanelSection("sort", null, PanelEntries.Tiles(SortOption.entries.map { sort ->
                PanelOption("sort_${sort.name}", label(sort.label), state.sort == sort) { actions.onSelectSort(sort) }
            }))
        )
        // Each option copies the current rating and changes a single field, so picking a minimum
        // keeps the maximum and the vote threshold.
        DiscoverFilterId.RATING -> listOf(
            PanelSection("rating", label(R.string.search_filter_rating_hint), PanelEntries.Dropdowns(listOf(
                PanelDropdown("rating_min", label(R.string.search_filter_rating_from), listOf(PanelOption("min_any", any, state.rating.min == null) { actions.onSetRating(state.rating.copy(min = null)) }) +
                    RATING_STEPS.map { v -> PanelOption("min_$v", v.toString(), state.rating.min == v) { actions.onSetRating(state.rating.copy(min = v)) } }),
                PanelDropdown("rating_max", label(R.string.search_filter_rating_to), listOf(PanelOption("max_any", any, state.rating.max == null) { actions.onSetRating(state.rating.copy(max = null)) }) +
                    RATING_STEPS.map { v -> PanelOption("max_$v", v.toString(), state.rating.max == v) { actions.onSetRating(state.rating.copy(max = v)) } }),
                PanelDropdown("votes", label(R.string.search_filter_min_votes), listOf(PanelOption("votes_any", any, state.rating.minVotes == null) { actions.onSetRating(state.rating.copy(minVotes = null)) }) +
                    VOTE_STEPS.map { v -> PanelOption("votes_$v", "$v+", state.rating.minVotes == v) { actions.onSetRating(state.rating.copy(minVotes = v)) } }),
            )))
        )
        // For the year 2024, the decade tiles start with 2020 (covering 2020 to 2024) and run down
        // to 1950, which is eight tiles. The exact-year dropdown lists 2024 down to 1950, which is
        // 75 years, after Any.
        DiscoverFilterId.YEAR -> listOf(
            PanelSection("decades", label(R.string.search_filter_decade_caption), PanelEntries.Tiles(discoverDecades(currentYear).map { decade ->
                PanelOption("decade_${decade.start}", "${decade.start}s", state.decade == decade) { actions.onSelectDecade(decade) }
            }), columns = 4),
            PanelSection("exact_year", label(R.string.search_filter_year_hint), PanelEntries.Dropdowns(listOf(
                PanelDropdown("year", label(R.string.search_filter_exact_year), listOf(PanelOption("year_any", any, state.year == null) { actions.onSelectYear(null) }) +
                    (currentYear downTo 1950).map { y -> PanelOption("year_$y", y.toString(), state.year == y) { actions.onSelectYear(y) } }),
            ))),
        )
        // An Any tile followed by one tile per language code; picking Any sends null.
        DiscoverFilterId.LANGUAGE -> listOf(
            PanelSection("language", label(R.string.search_filter_language_hint), PanelEntries.Tiles(
                listOf(PanelOption("language_any", any, state.language == null) { actions.onSelectLanguage(null) }) +
                    LANGUAGES.map { (code, res) -> PanelOption("language_$code", res?.let(label) ?: code, state.language == code) { actions.onSelectLanguage(code) } }
            ))
        )
        DiscoverFilterId.CERTIFICATION -> listOf(
            PanelSection("certification", label(R.string.search_filter_age_movies_only), PanelEntries.Tiles(
                listOf(PanelOption("cert_any", any, state.certification == null) { actions.onSelectCertification(null) }) +
                    CERTIFICATIONS.map { c -> PanelOption("cert_$c", c, state.certification == c) { actions.onSelectCertification(c) } }
            ), columns = 5)
        )
        // These chips act directly from the chip row, so they have no panel.
        DiscoverFilterId.TYPE, DiscoverFilterId.HIDE_WATCHED, DiscoverFilterId.CLEAR -> return null
    }
    return FilterPanelSpec(id, sections)
}
