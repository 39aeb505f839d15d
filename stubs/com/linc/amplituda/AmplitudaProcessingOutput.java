/*
 * Stand-in for Amplituda (com.github.lincollincol:amplituda, JitPack only; its native decoder is not
 * available): decodes the audio with the ffmpeg program (ffmpeg.path / FFMPEG_PATH, else "ffmpeg" on
 * the PATH) into 8 kHz mono samples and gives one amplitude (RMS, 0..100) per tenth of a second.
 */
package com.linc.amplituda;

import com.linc.amplituda.exceptions.AmplitudaException;

public class AmplitudaProcessingOutput<T> {
    private final AmplitudaResult<T> result;
    private final AmplitudaException error;

    AmplitudaProcessingOutput(AmplitudaResult<T> result, AmplitudaException error) {
        this.result = result;
        this.error = error;
    }

    /** Hands the result to [onSuccess], or the failure to [onError]. */
    public void get(SuccessListener<T> onSuccess, ErrorListener onError) {
        if (error != null) {
            if (onError != null) onError.onError(error);
        } else {
            onSuccess.onSuccess(result);
        }
    }

    public interface SuccessListener<T> {
        void onSuccess(AmplitudaResult<T> result);
    }

    public interface ErrorListener {
        void onError(AmplitudaException exception);
    }
}
