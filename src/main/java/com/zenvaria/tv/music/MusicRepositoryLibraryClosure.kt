/*
 * A suspend function object that builds a MusicLibrary from a nullable config, add-ons and
 * language.
 */
package com.zenvaria.tv.music

internal class MusicRepositoryLibraryClosure :
    suspend (MusicServerConfig?, List<MusicAddon>, String) -> MusicLibrary {

    override suspend fun invoke(config: MusicServerConfig?, addons: List<MusicAddon>, language: String): MusicLibrary =
        MusicLibrary(config, addons, language)
}
