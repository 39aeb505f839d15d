package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Fall: the picture slides down by (height - touchY) pixels and wraps around, with the red and
 * blue channels trailing by a part of the same distance. touchY equal to the height shows the
 * image unchanged.
 */
class G3GPUImageFallFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float {
        return -1.0f
    }

    companion object {
        const val FRAGMENT_SHADER = """
            precision highp float;

            uniform sampler2D inputImageTexture;
            uniform float touchX;
            uniform float touchY;
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)

            void main() {
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                float fall = (iResolution.y - touchY) / iResolution.y;
                float split = fall * 0.1;
                float r = texture2D(inputImageTexture, vec2(uv.x, fract(uv.y + fall + split))).r;
                vec4 g = texture2D(inputImageTexture, vec2(uv.x, fract(uv.y + fall)));
                float b = texture2D(inputImageTexture, vec2(uv.x, fract(uv.y + fall - split))).b;
                gl_FragColor = vec4(r, g.g, b, g.a);
            }
        """
    }
}
