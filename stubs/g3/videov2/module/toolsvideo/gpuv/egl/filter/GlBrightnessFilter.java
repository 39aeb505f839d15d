// Stand-in for the GPU video library's GlBrightnessFilter (the EGL "GPUVideo" library, not served by Maven Central):
// brightness from -1.0 to 1.0 (0 unchanged), applied as ffmpeg's eq=brightness.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

import java.util.Locale;

public class GlBrightnessFilter extends GlFilter {
    private float brightness = 0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "eq=brightness=%.4f", brightness);
    }
}
