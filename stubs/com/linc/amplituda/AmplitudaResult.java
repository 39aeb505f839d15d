/*
 * Stand-in for Amplituda (com.github.lincollincol:amplituda, JitPack only; its native decoder is not
 * available): decodes the audio with the ffmpeg program (ffmpeg.path / FFMPEG_PATH, else "ffmpeg" on
 * the PATH) into 8 kHz mono samples and gives one amplitude (RMS, 0..100) per tenth of a second.
 */
package com.linc.amplituda;

import java.util.List;

public class AmplitudaResult<T> {
    private final T input;
    private final List<Integer> amplitudes;
    private final long durationMillis;

    AmplitudaResult(T input, List<Integer> amplitudes, long durationMillis) {
        this.input = input;
        this.amplitudes = amplitudes;
        this.durationMillis = durationMillis;
    }

    public T getInputAudio() {
        return input;
    }

    public List<Integer> amplitudesAsList() {
        return amplitudes;
    }

    public long getAudioDuration(DurationUnit unit) {
        return unit == DurationUnit.SECONDS ? durationMillis / 1000 : durationMillis;
    }

    public enum DurationUnit {
        SECONDS, MILLIS
    }
}
