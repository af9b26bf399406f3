/*
 * Taps the audio sink's 16-bit PCM. queueInput() hands the callback a copy of each buffer with its
 * time offset, counts the buffer's frames and passes the bytes on unchanged. Flush and reset
 * restart the count at zero.
 */
package com.zenvaria.tv.ui.screens.player.engine.exoplayer;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Passes 16-bit PCM through unchanged and hands a copy of each chunk, with its offset in
 * milliseconds from the start of the stream, to {@link #getOnChunk()} while one is installed.
 */
public final class AudioCaptureProcessor extends BaseAudioProcessor {
    private volatile Function2<byte[], Long, Unit> onChunk;
    private long framesQueued;

    public Function2<byte[], Long, Unit> getOnChunk() {
        return onChunk;
    }

    public void setOnChunk(Function2<byte[], Long, Unit> onChunk) {
        this.onChunk = onChunk;
    }

    @Override
    protected AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat)
            throws AudioProcessor.UnhandledAudioFormatException {
        // BaseAudioProcessor treats a NOT_SET output as inactive, so audio in any other encoding
        // bypasses this processor and nothing is captured.
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            return AudioProcessor.AudioFormat.NOT_SET;
        }
        return inputAudioFormat;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        int size = inputBuffer.remaining();
        if (size == 0) {
            return;
        }
        Function2<byte[], Long, Unit> callback = onChunk;
        if (callback != null) {
            byte[] chunk = new byte[size];
            // duplicate() reads without moving inputBuffer's position, so the whole chunk is still
            // there for the put below.
            inputBuffer.duplicate().get(chunk);
            // The offset counts only the frames queued before this chunk: 48_000 frames at 48 kHz
            // give 1000 ms.
            long offsetMs = framesQueued * 1000L / inputAudioFormat.sampleRate;
            callback.invoke(chunk, offsetMs);
        }
        // Frames are counted even without a callback, so a callback installed late still gets
        // offsets counted from the last flush.
        framesQueued += size / inputAudioFormat.bytesPerFrame;
        replaceOutputBuffer(size).put(inputBuffer).flip();
    }

    @Override
    protected void onFlush() {
        framesQueued = 0;
    }

    @Override
    protected void onReset() {
        framesQueued = 0;
    }
}
