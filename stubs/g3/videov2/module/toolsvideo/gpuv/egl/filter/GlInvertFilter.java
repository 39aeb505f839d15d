// Stand-in for the GPU video library's GlInvertFilter (the EGL "GPUVideo" library, not served by Maven Central):
// inverted colours, applied as ffmpeg's negate.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

public class GlInvertFilter extends GlFilter {
    @Override
    public String getFfmpegFilter() {
        return "negate";
    }
}
