/*
 * Draws a paused-tape look: a jittering frame, a noisy tracking band and 2-pixel colour bleed.
 * Adds one extra uniform, iSpeed, to the base set. Its location is looked up after the program is
 * built, and its value is sent by the setTouch() override together with the base uniforms. iTime
 * is the base getTime(), so it comes from setTime(..).
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

/**
 * VHS pause: the picture shakes, a noisy tracking band rolls up as iTime grows and the colours
 * bleed sideways. setSpeed sets how far the band travels per time unit; touchY scales the noise.
 */
class G3GPUImageVHSPause(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    private var iSpeedLocation = 0
    /**
     * Read only when setTouch() runs, so a setSpeed call reaches the shader only with the next
     * setTouch().
     */
    private var speed = 1.0f

    init {
        this.width = width
        this.height = height
    }

    fun setSpeed(value: Float) {
        speed = value
    }

    override fun onInit() {
        super.onInit()
        // super.onInit() builds the program first. The base onInitialized() then calls setTouch(),
        // so the first iSpeed send already uses this location.
        iSpeedLocation = GLES20.glGetUniformLocation(program, "iSpeed")
    }

    override fun setTouch() {
        // super goes first so the base uniforms are queued before iSpeed, the order the base class
        // expects of subclasses.
        super.setTouch()
        setFloat(iSpeedLocation, speed)
    }

    companion object {
        /**
         * Example with height 1000, iSpeed 1 and iTime 50: bandPos is 50/1000·10 = 0.5, so the
         * band sits mid-screen. It fades out 0.04 of the height away. In the band, x jitters up to
         * ±0.025 and the colour is mixed up to 80% with noise scaled by touchY. The shake changes
         * 30 times per iTime unit, by at most ±0.005 of the height.
         */
        const val FRAGMENT_SHADER = """
            precision highp float;

            uniform sampler2D inputImageTexture;
            uniform float iTime;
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
                float shake = (rand(vec2(floor(iTime * 30.0), 1.0)) - 0.5) * 0.01;
                uv.y = fract(uv.y + shake);
                float bandPos = fract(iTime * iSpeed / max(iResolution.y, 1.0) * 10.0);
                float band = 1.0 - smoothstep(0.0, 0.04, abs(uv.y - bandPos));
                uv.x += band * (rand(vec2(uv.y, iTime)) - 0.5) * 0.05;
                float bleed = 2.0 / iResolution.x;
                float r = texture2D(inputImageTexture, fract(uv + vec2(bleed, 0.0))).r;
                vec4 g = texture2D(inputImageTexture, fract(uv));
                float b = texture2D(inputImageTexture, fract(uv - vec2(bleed, 0.0))).b;
                vec3 color = vec3(r, g.g, b);
                float noise = rand(gl_FragCoord.xy + iTime) * touchY;
                color = mix(color, vec3(noise), band * 0.8);
                gl_FragColor = vec4(color, g.a);
            }
        """
    }
}
