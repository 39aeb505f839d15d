// Stand-in for the GPU video library's GPUMp4Composer (the EGL "GPUVideo" library, not served by Maven
// Central), with only the members the tools call. GL rendering is not rebuilt: the composition runs
// through the FFmpeg stand-in (the machine's ffmpeg program), applying the GlFilter's ffmpeg equivalent
// (GlFilter.getFfmpegFilter(); none for the plain GlFilter), re-encoding to H.264 mp4 and keeping the audio.
// The listener is called on the worker thread.
package g3.videov2.module.toolsvideo.gpuv.composer;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GPUMp4Composer {

    public interface Listener {
        /** progress goes from 0.0 to 1.0 */
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private GlFilter filter;
    private Listener listener;
    private volatile long executionId = 0;
    private volatile boolean running = false;

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public GPUMp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public GPUMp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public GPUMp4Composer start() {
        if (!new File(srcPath).isFile()) {
            if (listener != null) listener.onFailed(new IllegalArgumentException("no such file: " + srcPath));
            return this;
        }
        List<String> args = new ArrayList<>();
        args.add("-i");
        args.add(srcPath);
        String vf = filter == null ? null : filter.getFfmpegFilter();
        if (vf != null && !vf.isEmpty()) {
            args.add("-vf");
            args.add(vf);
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
            if (listener != null && statistics.getInputDuration() > 0) {
                listener.onProgress(Math.min(1.0, statistics.getTime() / (double) statistics.getInputDuration()));
            }
        });
        return this;
    }

    /** Stops a running composition, which then reports onCanceled; after the end it does nothing. */
    public void cancel() {
        if (running) FFmpeg.cancel(executionId);
    }
}
