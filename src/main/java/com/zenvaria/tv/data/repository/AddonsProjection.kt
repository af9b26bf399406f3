/*
 * Serializable shape with an optional addons string and email, each defaulting to null when
 * absent.
 */
package com.zenvaria.tv.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvaria.tv.data.repository.AuthRepository.getAddonsFromProfileFresh.AddonsProjection")
data class AddonsProjection(
    val addons: String? = null,
    val email: String? = null
)
