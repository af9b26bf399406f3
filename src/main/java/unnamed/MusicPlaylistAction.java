/*
 * Captures the music actions, a playlist, its page and a title as a no-argument callback. When
 * run, kind 0 forwards them to the MusicScreenKt handler and any other kind to the TvMusicScreenKt
 * handler, each receiving the same four values in the same order.
 */
package unnamed;

import com.zenvaria.tv.music.MusicPlaylist;
import com.zenvaria.tv.ui.screens.music.MusicActions;
import com.zenvaria.tv.ui.screens.music.MusicPage;
import com.zenvaria.tv.ui.screens.music.MusicScreenKt;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;

public final class MusicPlaylistAction implements NoArgFunction {
    public final byte kind;
    public final MusicActions actions;
    public final MusicPlaylist playlist;
    public final MusicPage.Playlist page;
    public final String title;

    public MusicPlaylistAction(MusicActions musicActions, MusicPlaylist musicPlaylist, MusicPage.Playlist playlist, String str, byte b) {
        this.kind = b;
        this.actions = musicActions;
        this.playlist = musicPlaylist;
        this.page = playlist;
        this.title = str;
    }

    @Override // unnamed.NoArgFunction
    public final Object invoke() {
        // Any kind other than 0 uses the TV handler.
        switch (this.kind) {
            case 0:
                return MusicScreenKt.playlistPageAction(this.actions, this.playlist, this.page, this.title);
            default:
                return TvMusicScreenKt.tvPlaylistPageAction(this.actions, this.playlist, this.page, this.title);
        }
    }
}
