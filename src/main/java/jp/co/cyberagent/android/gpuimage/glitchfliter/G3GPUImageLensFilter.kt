/*
 * Bends the picture outward from its centre, with red bent slightly more and blue slightly less
 * than green. The strength is touchX over the width, and nothing here is animated.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Lens: barrel distortion around the centre with red and blue pulled apart at the edges; the
 * strength is touchX over the width, 0 leaves the picture flat.
 */
class G3GPUImageLensFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    init {
        this.width = width
        this.height = height
    }

    /**
     * A negative time makes the base setTouch() skip the iTime upload, which this shader does not
     * declare.
     */
    override fun getTime(): Float {
        return -1.0f
    }

    companion object {
        /**
         * Example with width 1000 and touchX 200: k is 0.2. At the corner uv (1,1), c is
         * (0.5,0.5), r2 is 0.5 and the scale factor is 1.1, so green samples at 1.05. The clamp
         * turns that into an edge pixel rather than a wrap. A negative touchX pulls the image
         * inward instead.
         */
        const val FRAGMENT_SHADER = """
            precision highp float;

            uniform sampler2D inputImageTexture;
            uniform float touchX;
            uniform float touchY;
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)

            vec2 distort(vec2 uv, float k) {
                vec2 c = uv - 0.5;
                float r2 = dot(c, c);
                return 0.5 + c * (1.0 + k * r2);
            }

            void main() {
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                float k = touchX / iResolution.x;
                float r = texture2D(inputImageTexture, clamp(distort(uv, k * 1.1), 0.0, 1.0)).r;
                vec4 g = texture2D(inputImageTexture, clamp(distort(uv, k), 0.0, 1.0));
                float b = texture2D(inputImageTexture, clamp(distort(uv, k * 0.9), 0.0, 1.0)).b;
                gl_FragColor = vec4(r, g.g, b, g.a);
            }
        """
    }
}
