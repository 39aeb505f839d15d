package jp.co.cyberagent.android.gpuimage.glitchfliter

/**
 * Drag: a band of rows chosen from touchX (read as 0..1000 over the height) is smeared, each row
 * taking the colour of one column, over a band touchY pixels high; the rest stays untouched.
 */
class G3GPUImageDragImageFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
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
                float bandStart = touchX / 1000.0 * iResolution.y;
                float inBand = step(bandStart, gl_FragCoord.y) * step(gl_FragCoord.y, bandStart + touchY);
                float column = fract(touchX / 37.0);
                vec2 dragged = vec2(column, uv.y);
                gl_FragColor = texture2D(inputImageTexture, mix(uv, dragged, inBand));
            }
        """
    }
}
