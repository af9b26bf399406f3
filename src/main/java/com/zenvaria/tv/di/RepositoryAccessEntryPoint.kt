package com.zenvaria.tv.di

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt EntryPoint on the singleton component, for code outside injection. It declares no
 * accessors because no code reads one through it.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface RepositoryAccessEntryPoint
