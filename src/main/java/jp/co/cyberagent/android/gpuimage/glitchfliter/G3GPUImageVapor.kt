/*
 * Tints the picture between cyan in dark areas and pink in bright ones, with red and blue pulled
 * apart sideways. The split swings between half and all of touchX over the width as iTime moves.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Vapor: pink and cyan vaporwave colours with red and blue pulled apart by touchX pixels; the
 * split breathes with iTime.
 */
class G3GPUImageVapor(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float {
        // Seconds since mStartTime times 0.2π, so iTime gains about 0.63 per second. The shader's
        // sin(iTime·4) then repeats about every 2.5 s. The clock is read only inside setTouch(),
        // so the split moves only as often as setTouch() is called.
        return (System.currentTimeMillis() - mStartTime) / 1000.0f * 2.0f * 3.14159f * 0.1f
    }

    companion object {
        /**
         * Example with width 1000 and touchX 40: split runs from 0.02 to 0.04, so red and blue sit
         * 20 to 40 px either side of the unshifted green. The tint is chosen by luma and blended
         * in at 35%.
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

            void main() {
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                float split = touchX / iResolution.x * (0.75 + 0.25 * sin(iTime * 4.0));
                float r = texture2D(inputImageTexture, fract(uv + vec2(split, 0.0))).r;
                vec4 g = texture2D(inputImageTexture, uv);
                float b = texture2D(inputImageTexture, fract(uv - vec2(split, 0.0))).b;
                vec3 color = vec3(r, g.g, b);
                float luma = dot(color, vec3(0.299, 0.587, 0.114));
                vec3 tint = mix(vec3(0.0, 0.9, 0.9), vec3(1.0, 0.35, 0.8), luma);
                gl_FragColor = vec4(mix(color, tint, 0.35), g.a);
            }
        """
    }
}
