// Stand-in for the GPU video library's GlContrastFilter (the EGL "GPUVideo" library, not served by Maven Central):
// contrast from 0.0 to 4.0 (1 unchanged), applied as ffmpeg's eq=contrast.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

import java.util.Locale;

public class GlContrastFilter extends GlFilter {
    private float contrast = 1.2f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "eq=contrast=%.4f", contrast);
    }
}
