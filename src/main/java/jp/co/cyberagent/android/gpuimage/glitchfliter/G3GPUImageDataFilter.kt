package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

/**
 * Data-mosh blocks: the image is split into blocks, and blocks picked by a random seed (touchX)
 * are moved sideways by up to touchY pixels and get their channels swapped. changeSpeed sets how
 * many blocks break up, 0 none and 1 about all.
 */
class G3GPUImageDataFilter(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    private var iSpeedLocation = 0
    private var speed = 0.3f

    init {
        this.width = width
        this.height = height
    }

    fun changeSpeed(value: Float) {
        speed = value
    }

    override fun getTime(): Float {
        return -1.0f
    }

    override fun onInit() {
        super.onInit()
        iSpeedLocation = GLES20.glGetUniformLocation(program, "iSpeed")
    }

    override fun setTouch() {
        super.setTouch()
        setFloat(iSpeedLocation, speed)
    }

    companion object {
        const val FRAGMENT_SHADER = """
            precision highp float;

            uniform sampler2D inputImageTexture;
            uniform float iSpeed;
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
                vec2 block = floor(uv * vec2(8.0, 24.0));
                float seed = rand(block + touchX);
                vec4 color = texture2D(inputImageTexture, uv);
                if (seed < clamp(iSpeed, 0.0, 1.0) * 0.5) {
                    float shift = (rand(block.yx + touchX) - 0.5) * 2.0 * touchY / iResolution.x;
                    vec4 moved = texture2D(inputImageTexture, fract(uv + vec2(shift, 0.0)));
                    color = seed < clamp(iSpeed, 0.0, 1.0) * 0.25 ? moved.gbra : moved;
                }
                gl_FragColor = color;
            }
        """
    }
}
