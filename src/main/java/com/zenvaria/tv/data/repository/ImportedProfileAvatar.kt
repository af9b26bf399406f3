/*
 * Pairs a version number with a nullable storage path as an immutable value.
 */
package com.zenvaria.tv.data.repository

/**
 * Being a data class, equality and hashing compare both the version and the path.
 */
data class ImportedProfileAvatar(
    val version: Long,
    val storagePath: String?
)
