/*
 * Shifts random horizontal bands of the picture sideways with a red/blue split, as a per-pixel
 * fragment shader. The base class sends iTime, touchX, width and height through setTouch(). This
 * class keeps the base getTime(), so iTime is whatever was last passed to setTime(..), and the
 * bands change only when that value does.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Classic glitch: thin horizontal bands, picked anew as iTime changes, are pushed sideways by up
 * to touchX pixels, and red and blue split apart by the same push.
 */
class G3GPUImageGlitchFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    /**
     * These go into the base fields that setTouch() sends as the width and height uniforms. The
     * shader divides gl_FragCoord by them, so they must be the render size in pixels for uv to run
     * from 0 to 1.
     */
    init {
        this.width = width
        this.height = height
    }

    companion object {
        /**
         * Example with width 1000 and touchX 100: a band whose noise is 0.9 (only noise of 0.7 or
         * more moves) gets shift 0.4·2·0.1 = 0.08. Green then samples 80 px over, red 120 and blue
         * 40, and fract wraps the samples past the right edge.
         */
        const val FRAGMENT_SHADER = """
            precision highp float;

            uniform sampler2D inputImageTexture;
            uniform float iTime;
            uniform float touchX;
            uniform float touchY;
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)

            float rand(vec2 co) {
                return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
            }

            void main() {
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                float band = floor(uv.y * 40.0);
                float noise = rand(vec2(band, floor(iTime * 20.0)));
                float shift = step(0.7, noise) * (noise - 0.5) * 2.0 * touchX / iResolution.x;
                float r = texture2D(inputImageTexture, fract(uv + vec2(shift * 1.5, 0.0))).r;
                vec4 g = texture2D(inputImageTexture, fract(uv + vec2(shift, 0.0)));
                float b = texture2D(inputImageTexture, fract(uv + vec2(shift * 0.5, 0.0))).b;
                gl_FragColor = vec4(r, g.g, b, g.a);
            }
        """
    }
}
