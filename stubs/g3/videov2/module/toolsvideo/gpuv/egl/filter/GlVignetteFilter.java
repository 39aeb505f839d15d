// Stand-in for the GPU video library's GlVignetteFilter (the EGL "GPUVideo" library, not served by Maven Central):
// darkened corners; vignetteStart from 0.0 (strong) to 1.0 (none), applied as ffmpeg's vignette.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

import java.util.Locale;

public class GlVignetteFilter extends GlFilter {
    private float vignetteStart = 0.2f;

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    @Override
    public String getFfmpegFilter() {
        float start = Math.max(0f, Math.min(1f, vignetteStart));
        return String.format(Locale.US, "vignette=angle=%.4f", (1f - start) * (float) Math.PI / 2f);
    }
}
