package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Clones: three copies of the image, shifted sideways by touchX pixels times sin(iTime) and
 * tinted red, green and blue, are added over the original. touchX 0 leaves the image as it is.
 */
class G3GPUImageClonesFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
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
                float shift = touchX / iResolution.x * sin(iTime);
                vec4 base = texture2D(inputImageTexture, uv);
                float r = texture2D(inputImageTexture, fract(uv + vec2(shift, 0.0))).r;
                float g = texture2D(inputImageTexture, fract(uv - vec2(shift, 0.0))).g;
                float b = texture2D(inputImageTexture, fract(uv + vec2(shift * 2.0, 0.0))).b;
                vec3 clones = vec3(r, g, b);
                gl_FragColor = vec4(mix(base.rgb, clones, 0.5), base.a);
            }
        """
    }
}
