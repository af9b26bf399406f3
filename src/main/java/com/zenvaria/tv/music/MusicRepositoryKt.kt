/*
 * A Context extension property that supplies the preferences DataStore stored under the name
 * "music_server".
 */
@file:JvmName("MusicRepositoryKt")

package com.zenvaria.tv.music

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.musicDataStore by preferencesDataStore("music_server")
