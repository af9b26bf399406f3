package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrLists

/** Whether [catalogId] is one of WeTrakr's own recommendations rows. */
fun isWeTrakrRecommendationRow(catalogId: String): Boolean = WeTrakrLists.recommendationType(catalogId) != null

/** [categories] without the recommendations row [catalogId] when it holds no titles. */
fun removeEmptyWeTrakrRecommendationRow(categories: List<Category>, catalogId: String): List<Category> =
    categories.filterNot { it.id == catalogId && it.items.isEmpty() }
