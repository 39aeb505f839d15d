package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * TV interference: every row waves sideways by up to touchX pixels, touchY adds noise (in pixels
 * of amplitude over the height), and iTime moves the waves and the rolling bar.
 */
class G3GPUImageInterferenceFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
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

            float rand(vec2 co) {
                return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
            }

            void main() {
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                float wave = sin(uv.y * 60.0 + iTime * 10.0) * touchX / iResolution.x;
                vec4 color = texture2D(inputImageTexture, fract(uv + vec2(wave, 0.0)));
                float noise = rand(uv * iResolution.xy + iTime) - 0.5;
                color.rgb += noise * touchY / iResolution.y;
                float bar = smoothstep(0.0, 0.05, abs(fract(uv.y + iTime * 0.1) - 0.5));
                color.rgb *= 0.85 + 0.15 * bar;
                gl_FragColor = color;
            }
        """
    }
}
