// Stand-in for the GPU video library's GlWhiteBalanceFilter (the EGL "GPUVideo" library, not served by Maven Central):
// white balance, temperature in kelvin with 5000 unchanged (higher is warmer), applied as
// ffmpeg's colortemperature, whose neutral is 6500 and where lower is warmer.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

import java.util.Locale;

public class GlWhiteBalanceFilter extends GlFilter {
    private float temperature = 5000f;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    public String getFfmpegFilter() {
        float kelvin = 6500f * 5000f / Math.max(1f, temperature);
        return String.format(Locale.US, "colortemperature=temperature=%.1f", Math.max(1000f, Math.min(40000f, kelvin)));
    }
}
