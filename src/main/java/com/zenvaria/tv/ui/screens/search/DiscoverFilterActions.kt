package com.zenvaria.tv.ui.screens.search


/**
 * Bundles every per-panel / per-chip mutation callback the Discover filter bar
 * dispatches. All fields are function types.
 */
data class DiscoverFilterActions(
    val onSelectType: (DiscoverType) -> Unit,
    val onToggleGenre: (Genre) -> Unit,
    val onMatchAllGenres: (Boolean) -> Unit,
    val onSelectSort: (SortOption) -> Unit,
    val onSetRating: (RatingFilter) -> Unit,
    val onSelectDecade: (Decade) -> Unit,
    val onSelectYear: (Int?) -> Unit,
    val onSelectCertification: (String?) -> Unit,
    val onSelectLanguage: (String?) -> Unit,
    val onToggleHideWatched: Function0<Unit>,
    val onClearFilters: Function0<Unit>,
    val onOpenPanel: (DiscoverFilterId) -> Unit
)
