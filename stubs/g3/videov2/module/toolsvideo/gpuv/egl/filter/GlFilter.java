// Stand-in for the GPU video library's GlFilter (the EGL "GPUVideo" library, not served by Maven Central).
// GL rendering is not rebuilt: a filter here carries the ffmpeg filter expression that gives the same
// picture adjustment, which the GPUMp4Composer stand-in applies. The plain GlFilter changes nothing.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

public class GlFilter {

    public GlFilter() {
    }

    /** The ffmpeg "-vf" expression for this filter, or null for none. */
    public String getFfmpegFilter() {
        return null;
    }
}
