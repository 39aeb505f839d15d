// Stand-in for the GPU video library's GlExposureFilter (the EGL "GPUVideo" library, not served by Maven Central):
// exposure in stops from -10 to 10 (0 unchanged), applied as ffmpeg's exposure filter (-3..3).
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

import java.util.Locale;

public class GlExposureFilter extends GlFilter {
    private float exposure = 1f;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "exposure=exposure=%.4f", Math.max(-3f, Math.min(3f, exposure)));
    }
}
