// Stand-in for the GPU video library's GlSharpenFilter (the EGL "GPUVideo" library, not served by Maven Central):
// sharpness from -4.0 to 4.0 (0 unchanged), applied as ffmpeg's unsharp (-1.5..1.5).
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

import java.util.Locale;

public class GlSharpenFilter extends GlFilter {
    private float sharpness = 0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "unsharp=5:5:%.4f", Math.max(-1.5f, Math.min(1.5f, sharpness * 0.375f)));
    }
}
