/*
 * Lets code without injection fetch the singleton PartnerPreferences from the application
 * component.
 */
package com.zenvaria.tv.data.repository

import dagger.hilt.InstallIn

@dagger.hilt.EntryPoint
@InstallIn(dagger.hilt.components.SingletonComponent::class)
interface PartnerPreferencesEntryPoint { fun partnerPreferences(): PartnerPreferences }
