/*
 * Binds an AudioSubtitleSyncController, a SubtitleCandidatePool and a reference candidate into a
 * one-argument function that takes a List. Kind 0 hands the list with the three captured values to
 * handleCandidates, and any other kind uses handleFallbackCandidates with the same arguments in
 * the same order. The result of that static call is returned as is.
 */
package unnamed;

import com.zenvaria.tv.ui.screens.player.audiosync.AudioSubtitleSyncController;
import com.zenvaria.tv.ui.screens.player.audiosync.SubtitleCandidatePool;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SyncCandidateMapper implements Function1 {
    public final AudioSubtitleSyncController controller;
    public final SubtitleCandidatePool pool;
    public final AudioSubtitleSyncController.ReferenceCandidate candidate;
    public final byte kind;

    public SyncCandidateMapper(AudioSubtitleSyncController audioSubtitleSyncController, SubtitleCandidatePool subtitleCandidatePool, AudioSubtitleSyncController.ReferenceCandidate referenceCandidate, byte b) {
        this.kind = b;
        this.controller = audioSubtitleSyncController;
        this.pool = subtitleCandidatePool;
        this.candidate = referenceCandidate;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        AudioSubtitleSyncController.ReferenceCandidate referenceCandidate = this.candidate;
        SubtitleCandidatePool subtitleCandidatePool = this.pool;
        AudioSubtitleSyncController audioSubtitleSyncController = this.controller;
        // The cast runs before the branch, so a non-List argument throws ClassCastException for
        // either kind.
        List list = (List) obj;
        switch (b) {
            case 0:
                return AudioSubtitleSyncController.handleCandidates(audioSubtitleSyncController, subtitleCandidatePool, referenceCandidate, list);
            default:
                return AudioSubtitleSyncController.handleFallbackCandidates(audioSubtitleSyncController, subtitleCandidatePool, referenceCandidate, list);
        }
    }
}
