/*
 * Runs one of two player setup steps, attach or reattach, for the PlayerView, ExoPlayer and
 * MutableState captured at construction.
 */
package com.zenvaria.tv.ui.screens.tv;

import androidx.compose.runtime.MutableState;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

public final class TvPlayerRunnable implements Runnable {
	public final byte selector;
	public final PlayerView view;
	public final ExoPlayer onDispose;
	public final MutableState state;
	public TvPlayerRunnable(PlayerView view2, ExoPlayer exoPlayer, MutableState playerState, byte i) {
		selector = i;
		view = view2;
		onDispose = exoPlayer;
		state = playerState;
	}
    @Override
    public final void run() {
         // Selector 0 attaches the player to the view; any other value takes the reattach path
         // with the same three objects.
         if (this.selector != 0) {
            TvScreenKt$TvScreen$31$1.reattachPlayerToView(view, onDispose, state);
        } else {
            TvScreenKt$TvScreen$31$1.attachPlayerToView(view, onDispose, state);
        }
    }
}
