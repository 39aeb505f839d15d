/*
 * Stand-in for Amplituda (com.github.lincollincol:amplituda, JitPack only; its native decoder is not
 * available): decodes the audio with the ffmpeg program (ffmpeg.path / FFMPEG_PATH, else "ffmpeg" on
 * the PATH) into 8 kHz mono samples and gives one amplitude (RMS, 0..100) per tenth of a second.
 */
package com.linc.amplituda.exceptions;

public class AmplitudaException extends Exception {
    public AmplitudaException(String message, Throwable cause) {
        super(message, cause);
    }
}
