// Stand-in for the video compose library's Mp4Composer (the MediaCodec "Mp4Composer" library, not served by
// Maven Central), with only the members the tools call. It composes through the FFmpeg stand-in (the
// machine's ffmpeg program): trim, scale to a size and rotate are done for real, re-encoding to H.264/AAC
// mp4. The listener is called on the worker thread.
package g3.videov2.module.toolsvideo.mp4compose.composer;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import g3.videov2.module.toolsvideo.mp4compose.Rotation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builder calls only store settings, and start() turns them into one ffmpeg command run
 * asynchronously: trim becomes -ss and -to in seconds, an odd size is rounded down to even (721
 * gives 720), and rotation becomes transpose or flips. Progress divides the encoded time by the
 * trimmed length (a trim from 2000 to 7000 ms gives 5000 ms), else by the input duration less the
 * start. cancel() acts only while a run is going.
 */
public class Mp4Composer {

    public interface Listener {
        /** progress goes from 0.0 to 1.0 */
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private int width = -1;
    private int height = -1;
    private long trimStartMs = 0;
    private long trimEndMs = -1;
    private Rotation rotation = Rotation.NORMAL;
    private Listener listener;
    private volatile long executionId = 0;
    private volatile boolean running = false;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Keeps the part from startMs to endMs (milliseconds); endMs of -1 keeps up to the end. */
    public Mp4Composer trim(long trimStartMs, long trimEndMs) {
        this.trimStartMs = trimStartMs;
        this.trimEndMs = trimEndMs;
        return this;
    }

    public Mp4Composer rotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        if (!new File(srcPath).isFile()) {
            if (listener != null) listener.onFailed(new IllegalArgumentException("no such file: " + srcPath));
            return this;
        }
        List<String> args = new ArrayList<>();
        args.add("-i");
        args.add(srcPath);
        if (trimStartMs > 0) {
            args.add("-ss");
            args.add(seconds(trimStartMs));
        }
        if (trimEndMs > 0) {
            args.add("-to");
            args.add(seconds(trimEndMs));
        }
        List<String> filters = new ArrayList<>();
        if (width > 0 && height > 0) filters.add("scale=" + even(width) + ":" + even(height));
        switch (rotation) {
            case ROTATION_90:
                filters.add("transpose=clock");
                break;
            case ROTATION_180:
                filters.add("hflip,vflip");
                break;
            case ROTATION_270:
                filters.add("transpose=cclock");
                break;
            default:
                break;
        }
        if (!filters.isEmpty()) {
            args.add("-vf");
            args.add(String.join(",", filters));
        }
        args.add("-c:v");
        args.add("libx264");
        args.add("-preset");
        args.add("veryfast");
        args.add("-pix_fmt");
        args.add("yuv420p");
        args.add("-c:a");
        args.add("aac");
        args.add("-y");
        args.add(destPath);

        final long expectedMs = trimEndMs > 0 ? trimEndMs - Math.max(0, trimStartMs) : -1;
        running = true;
        executionId = FFmpeg.executeAsync(args.toArray(new String[0]), (id, returnCode) -> {
            running = false;
            if (listener == null) return;
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                listener.onProgress(1.0);
                listener.onCompleted();
            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                listener.onCanceled();
            } else {
                listener.onFailed(new RuntimeException("ffmpeg returned " + returnCode));
            }
        }, statistics -> {
            if (listener == null) return;
            long total = expectedMs > 0 ? expectedMs : statistics.getInputDuration() - Math.max(0, trimStartMs);
            listener.onCurrentWrittenVideoTime(statistics.getTime() * 1000L);
            if (total > 0) listener.onProgress(Math.min(1.0, statistics.getTime() / (double) total));
        });
        return this;
    }

    /** Stops a running composition, which then reports onCanceled; after the end it does nothing. */
    public void cancel() {
        if (running) FFmpeg.cancel(executionId);
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    private static int even(int value) {
        return value - value % 2;
    }
}
