/*
 * Packs two zero-argument sync tasks into one Function0. One runs a spot-source task and the other
 * runs an ASR task, and each works against the captured controller and session.
 */
package com.zenvaria.tv.ui.screens.player.audiosync;

import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine;

import kotlin.jvm.functions.Function0;

/** {@code () -> Object} task lambdas (one kind each), constructed with their captured locals. */
public final class SyncTaskFunction implements Function0<Object> {
    public final byte kind; public final AudioSubtitleSyncController controller;
    /**
     * The field target is typed Object because it holds a SpotSource for kind 0 and an
     * AsrSyncEngine for kind 1.
     */
    public final AudioSubtitleSyncController.Session session; public final Object target;
    /**
     * The constructor you call fixes kind, so the runtime type of target always matches the cast
     * in the branch that invoke takes.
     */
    public SyncTaskFunction(AudioSubtitleSyncController controller, AudioSubtitleSyncController.SpotSource target, AudioSubtitleSyncController.Session session) { this.controller = controller; this.target = target; this.session = session; this.kind = 0; }
    public SyncTaskFunction(AudioSubtitleSyncController controller, AudioSubtitleSyncController.Session session, AsrSyncEngine engine) { this.controller = controller; this.session = session; this.target = engine; this.kind = 1; }
    @Override public final Object invoke() {
        switch (kind) {
            case 0:  return AudioSubtitleSyncController.runSpotSourceTask(controller, (AudioSubtitleSyncController.SpotSource) target, session);
            // The argument order differs per branch: runSpotSourceTask takes the source before the
            // session, while runAsrTask takes the engine last.
            default: return AudioSubtitleSyncController.runAsrTask(controller, session, (AsrSyncEngine) target);
        }
    }
}
