// Stand-in for the GPU video library's GlSepiaFilter (the EGL "GPUVideo" library, not served by Maven Central):
// sepia tone, applied as ffmpeg's colorchannelmixer with the sepia matrix.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

public class GlSepiaFilter extends GlFilter {
    @Override
    public String getFfmpegFilter() {
        return "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
    }
}
