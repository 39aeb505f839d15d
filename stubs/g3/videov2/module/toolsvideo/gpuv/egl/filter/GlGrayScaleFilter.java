// Stand-in for the GPU video library's GlGrayScaleFilter (the EGL "GPUVideo" library, not served by Maven Central):
// gray scale, applied as ffmpeg's hue=s=0.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

public class GlGrayScaleFilter extends GlFilter {
    @Override
    public String getFfmpegFilter() {
        return "hue=s=0";
    }
}
