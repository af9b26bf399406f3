/*
 * Exposes the singleton-scoped CastManager to code that Hilt cannot inject through constructors.
 */
package com.zenvaria.tv.cast

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hilt EntryPoint class. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface CastManagerEntryPoint {
  fun castManager(): CastManager
}
