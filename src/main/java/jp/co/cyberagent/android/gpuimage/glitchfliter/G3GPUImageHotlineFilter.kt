package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Hotline: the picture is cut into horizontal stripes whose spread is iTime (small values give
 * many thin stripes, large ones few wide stripes); every other stripe is pushed sideways by
 * touchX pixels and glows.
 */
class G3GPUImageHotlineFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    init {
        this.width = width
        this.height = height
    }

    companion object {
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
                float band = step(0.5, fract(uv.y * 20.0 / max(iTime, 0.04)));
                float shift = band * touchX / iResolution.x;
                vec4 color = texture2D(inputImageTexture, fract(uv + vec2(shift, 0.0)));
                float lines = 0.92 + 0.08 * sin(gl_FragCoord.y * 3.14159);
                color.rgb = color.rgb * lines + band * vec3(0.2, 0.05, 0.15);
                gl_FragColor = color;
            }
        """
    }
}
