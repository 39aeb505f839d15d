/*
 * Renders an animated raindrop-ripple distortion over the input texture as a GPU fragment shader.
 * The grid density comes from the horizontal touch position, and the neighbour search radius and
 * phase speed come from two extra uniforms. onInit looks up the uniform handles for iNumber and
 * iSpeed after the base program is set up. setNumber and setSpeed only store values, and setTouch
 * later copies them into the shader. getTime supplies the scaled clock that drives the ripple
 * phases.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

open class G3GPUImageRainierMood(width: Int, height: Int) : GPUGlitchImageFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
    FRAGMENT_SHADER
) {

    /**
     * Shader uniform handles filled in by onInit. They stay 0 until then, so setTouch should only
     * run after onInit.
     */
    protected var iNumberLocation = 0
    protected var iSpeedLocation = 0
    /**
     * Neighbour cell radius searched around each pixel. The shader visits (2*mNumber+1)^2 cells,
     * so 0 checks one cell and 2 checks 25, and the per-pixel cost grows quadratically.
     */
    var mNumber = 0
    /**
     * Multiplies iTime in the shader and sets how fast each ripple's phase cycles through [0,1).
     */
    private var mSpeed = 0.3f

    init {
        // Stored on the base filter for the shader's width and height uniforms, which divide
        // gl_FragCoord into screen-relative coordinates.
        this.width = width
        this.height = height
    }

    override fun getTime(): Float {
        // Elapsed seconds since mStartTime, scaled by 2*pi*0.1, which is about 0.628 per second.
        // After 10 s it returns about 6.28.
        return (System.currentTimeMillis() - mStartTime) / 1000.0f * 2.0f * 3.14159f * 0.1f
    }

    override fun onInit() {
        super.onInit()
        // Looked up only after super.onInit, so that program refers to the already built shader
        // program.
        iNumberLocation = GLES20.glGetUniformLocation(program, "iNumber")
        iSpeedLocation = GLES20.glGetUniformLocation(program, "iSpeed")
    }

    /**
     * Maximum number of cells a ripple can cross.
     *
     * @param numberCurrent Default is 0.
     */
    fun setNumber(numberCurrent: Int) {
        mNumber = numberCurrent
    }

    /**
     * @param speed Default is 0.3
     */
    fun setSpeed(speed: Float) {
        // Not range-checked. A negative speed makes fract run each phase downward, so the rings
        // shrink instead of growing.
        mSpeed = speed
    }

    override fun setTouch() {
        // Besides the base touch handling, this sends the current mNumber and mSpeed to the
        // shader. Values changed by setNumber or setSpeed reach the GPU only when setTouch next
        // runs.
        super.setTouch()
        setInteger(iNumberLocation, mNumber)
        setFloat(iSpeedLocation, mSpeed)
    }

    companion object {
        /**
         * Scales pixels into a grid of 10*2^(-3*touchX/width) cells, so touchX=0 gives 10 cells
         * and touchX=width gives 1.25. Each nearby cell gets a hashed drop centre and phase t. A
         * ring of radius (iNumber+1)*t spreads from that centre. The slope of its sin(31d) wave
         * profile is taken by a finite difference with h=0.001 and fades by (1-t)^2. The summed
         * slopes are averaged over the visited cells and become a surface normal. That normal
         * offsets the texture lookup by an intensity swinging between 0.01 and 0.15, and it adds a
         * specular highlight.
         */
        const val FRAGMENT_SHADER = "\n" +
                "            precision mediump float;\n" +
                "            \n" +
                "            uniform sampler2D inputImageTexture;\n" +
                "            uniform float iTime;\n" +
                "            \n" +
                "            uniform float touchX;\n" +
                "            uniform float touchY;            \n" +
                "            #define iMouse vec2(touchX,touchY)\n" +
                "            \n" +
                "            uniform float width;\n" +
                "            uniform float height;\n" +
                "            #define iResolution vec2(width,height)\n" +
                "            \n" +
                "            uniform float iSpeed;\n" +
                "            \n" +
                "            // Maximum number of cells a ripple can cross.\n" +
                "            uniform int iNumber;\n" +
                "            #define MAX_RADIUS iNumber\n" +
                "            \n" +
                "            // Set to 1 to hash twice. Slower, but less patterns.\n" +
                "            #define DOUBLE_HASH 0\n" +
                "            \n" +
                "            // Hash functions shamefully stolen from:\n" +
                "            // https://www.shadertoy.com/view/4djSRW\n" +
                "            #define HASHSCALE1 .1031\n" +
                "            #define HASHSCALE3 vec3(.1031, .1030, .0973)\n" +
                "            \n" +
                "            float hash12(vec2 p)\n" +
                "            {\n" +
                "                vec3 p3  = fract(vec3(p.xyx) * HASHSCALE1);\n" +
                "                p3 += dot(p3, p3.yzx + 19.19);\n" +
                "                return fract((p3.x + p3.y) * p3.z);\n" +
                "            }\n" +
                "            \n" +
                "            vec2 hash22(vec2 p)\n" +
                "            {\n" +
                "                vec3 p3 = fract(vec3(p.xyx) * HASHSCALE3);\n" +
                "                p3 += dot(p3, p3.yzx+19.19);\n" +
                "                return fract((p3.xx+p3.yz)*p3.zy);\n" +
                "            \n" +
                "            }\n" +
                "            \n" +
                "             void main()\n" +
                "            {\n" +
                "                float resolution = 10. * exp2(-3.*iMouse.x/iResolution.x);\n" +
                "                vec2 uv = gl_FragCoord.xy / iResolution.xy * resolution;\n" +
                "                vec2 p0 = floor(uv);\n" +
                "            \n" +
                "                vec2 circles = vec2(0.);\n" +
                "                for (int j = -MAX_RADIUS; j <= MAX_RADIUS; ++j)\n" +
                "                {\n" +
                "                    for (int i = -MAX_RADIUS; i <= MAX_RADIUS; ++i)\n" +
                "                    {\n" +
                "                        vec2 pi = p0 + vec2(i, j);\n" +
                "                        #if DOUBLE_HASH\n" +
                "                        vec2 hsh = hash22(pi);\n" +
                "                        #else\n" +
                "                        vec2 hsh = pi;\n" +
                "                        #endif\n" +
                "                        vec2 p = pi + hash22(hsh);\n" +
                "            \n" +
                "                        float t = fract(iSpeed*iTime + hash12(hsh));\n" +
                "                        vec2 v = p - uv;\n" +
                "                        float d = length(v) - (float(MAX_RADIUS) + 1.)*t;\n" +
                "            \n" +
                "                        float h = 1e-3;\n" +
                "                        float d1 = d - h;\n" +
                "                        float d2 = d + h;\n" +
                "                        float p1 = sin(31.*d1) * smoothstep(-0.6, -0.3, d1) * smoothstep(0., -0.3, d1);\n" +
                "                        float p2 = sin(31.*d2) * smoothstep(-0.6, -0.3, d2) * smoothstep(0., -0.3, d2);\n" +
                "                        circles += 0.5 * normalize(v) * ((p2 - p1) / (2. * h) * (1. - t) * (1. - t));\n" +
                "                    }\n" +
                "                }\n" +
                "                circles /= float((MAX_RADIUS*2+1)*(MAX_RADIUS*2+1));\n" +
                "            \n" +
                "                float intensity = mix(0.01, 0.15, smoothstep(0.1, 0.6, abs(fract(0.05*iTime + 0.5)*2.-1.)));\n" +
                "                vec3 n = vec3(circles, sqrt(1. - dot(circles, circles)));\n" +
                "                vec3 color = texture2D(inputImageTexture, uv/resolution - intensity*n.xy).rgb + 5.*pow(clamp(dot(n, normalize(vec3(1., 0.7, 0.5))), 0., 1.), 6.);\n" +
                "                gl_FragColor = vec4(color, 1.0);\n" +
                "            }\n" +
                "\n" +
                "\n" +
                "        "
    }
}
