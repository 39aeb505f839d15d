package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * 16-bit look: the image is sampled on square blocks whose side is touchX pixels and each channel
 * is cut down to 16-bit colour depth (5 bits red, 6 green, 5 blue). touchY scales a per-row
 * sideways jitter, 0 keeps the rows in place.
 */
class G3GPUImageBit16Filter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float {
        return (System.currentTimeMillis() - mStartTime) / 1000.0f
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
                float block = max(1.0, touchX);
                vec2 cell = floor(gl_FragCoord.xy / block);
                float jitter = (rand(vec2(cell.y, floor(iTime * 10.0))) - 0.5) * touchY * block;
                vec2 pos = (cell + 0.5) * block + vec2(jitter, 0.0);
                vec4 color = texture2D(inputImageTexture, clamp(pos / iResolution, 0.0, 1.0));
                vec3 levels = vec3(31.0, 63.0, 31.0);
                vec3 quantized = floor(color.rgb * levels + 0.5) / levels;
                gl_FragColor = vec4(quantized, color.a);
            }
        """
    }
}
