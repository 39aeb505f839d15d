// Stand-in for the GPU video library's GlHueFilter (the EGL "GPUVideo" library, not served by Maven Central):
// hue turn in degrees, applied as ffmpeg's hue=h.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

import java.util.Locale;

public class GlHueFilter extends GlFilter {
    private float hue = 90f;

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "hue=h=%.4f", hue);
    }
}
