// Stand-in for the GPU video library's GlSaturationFilter (the EGL "GPUVideo" library, not served by Maven Central):
// saturation from 0.0 to 2.0 (1 unchanged), applied as ffmpeg's eq=saturation.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

import java.util.Locale;

public class GlSaturationFilter extends GlFilter {
    private float saturation = 1f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "eq=saturation=%.4f", saturation);
    }
}
