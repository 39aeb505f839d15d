// Stand-in for the GPU video library's GlGaussianBlurFilter (the EGL "GPUVideo" library, not served by Maven Central):
// blur; blurSize from 0.0 to 2.0, applied as ffmpeg's gblur.
package g3.videov2.module.toolsvideo.gpuv.egl.filter;

import java.util.Locale;

public class GlGaussianBlurFilter extends GlFilter {
    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "gblur=sigma=%.4f", Math.max(0.01f, blurSize * 4f));
    }
}
