/*
 * Stand-in for Amplituda (com.github.lincollincol:amplituda, JitPack only; its native decoder is not
 * available): decodes the audio with the ffmpeg program (ffmpeg.path / FFMPEG_PATH, else "ffmpeg" on
 * the PATH) into 8 kHz mono samples and gives one amplitude (RMS, 0..100) per tenth of a second.
 */
package com.linc.amplituda;

import android.content.Context;

import com.linc.amplituda.exceptions.io.AmplitudaIOException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Amplituda {
    private static final int SAMPLE_RATE = 8000;
    private static final int SAMPLES_PER_AMPLITUDE = SAMPLE_RATE / 10;

    /**
     * The context is ignored in this stub, whereas the library keeps it for its own use, such as
     * its cache directory.
     */
    public Amplituda(Context context) {
    }

    /** Decodes the whole file (synchronously) and measures it. */
    public AmplitudaProcessingOutput<String> processAudio(String path) {
        if (path == null || !new File(path).isFile()) {
            return new AmplitudaProcessingOutput<>(null, new AmplitudaIOException("File not found: " + path, null));
        }
        byte[] pcm;
        try {
            pcm = decode(path);
        } catch (IOException | InterruptedException e) {
            return new AmplitudaProcessingOutput<>(null, new AmplitudaIOException("Cannot decode " + path, e));
        }
        int samples = pcm.length / 2;
        List<Integer> amplitudes = new ArrayList<>();
        for (int start = 0; start < samples; start += SAMPLES_PER_AMPLITUDE) {
            int end = Math.min(samples, start + SAMPLES_PER_AMPLITUDE);
            double sum = 0;
            for (int i = start; i < end; i++) {
                int s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                sum += (double) s * s;
            }
            double rms = Math.sqrt(sum / (end - start));
            amplitudes.add((int) Math.round(rms * 100 / Short.MAX_VALUE));
        }
        long durationMillis = samples * 1000L / SAMPLE_RATE;
        return new AmplitudaProcessingOutput<>(new AmplitudaResult<>(path, amplitudes, durationMillis), null);
    }

    private static byte[] decode(String path) throws IOException, InterruptedException {
        String ffmpeg = System.getProperty("ffmpeg.path");
        if (ffmpeg == null || ffmpeg.isEmpty()) ffmpeg = System.getenv("FFMPEG_PATH");
        if (ffmpeg == null || ffmpeg.isEmpty()) ffmpeg = "ffmpeg";
        Process process = new ProcessBuilder(Arrays.asList(ffmpeg, "-hide_banner", "-nostdin", "-v", "error",
                "-i", path, "-vn", "-ac", "1", "-ar", String.valueOf(SAMPLE_RATE), "-f", "s16le", "-"))
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        }
        int exit = process.waitFor();
        if (exit != 0) throw new IOException("ffmpeg exit code " + exit);
        return out.toByteArray();
    }
}
