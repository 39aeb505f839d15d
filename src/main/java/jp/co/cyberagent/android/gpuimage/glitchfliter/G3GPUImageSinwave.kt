/*
 * Builds a GPU image filter that bends the picture along a sine wave and separates colour
 * channels: red and blue are read from the displaced point, green from the original one. The
 * spread, strength and speed values live in Kotlin fields that the change methods or direct writes
 * update. setTouch copies them into shader uniforms whose locations onInit looks up, so onInit has
 * to run before setTouch sends meaningful values.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

class G3GPUImageSinwave(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    /**
     * setTouch sends true as 0 and false as 1 to the shader's isVertical uniform. 0 selects the
     * branch that shifts pixels sideways with a wave running down the image.
     */
    private var isVertical : Boolean = true
    /**
     * Wave frequency. The default 4.0 spans 4 radians, about 0.64 of a sine period, across the
     * image.
     */
    var valueVerticalSread : Float = 0.0f
    /**
     * Displacement strength (POWER in the shader) in texture coordinates. The default 0.05 moves a
     * pixel at most 5% of the image.
     */
    var valueHorizontalSread : Float = 0.0f
    var valueSpeed: Float = 0.0f
    private var iVerticalSpreadLocation: Int = 0
    private var iHorizontalSpreadLocation: Int = 0
    private var iSpeedLocation: Int = 0
    private var isVerticalLocation: Int = 0

    /**
     * These defaults replace the 0.0 initial values, so a new filter already shows a wave.
     */
    init {
        this.width = width
        this.height = height
        valueVerticalSread = 4.0f
        valueHorizontalSread = 0.05f
        valueSpeed = 0.4f
    }
    companion object {
        /**
         * In the shader, sin(uv.x * 3.14) is 0 at the left and right edges and 1 at the centre, so
         * the displacement fades toward the sides. sin(iTime) makes the amplitude swell and
         * shrink. With the defaults at uv.x = 0.5, sin(y) = 1 and sin(iTime) = 1, the sample moves
         * by 0.05 and green, read from uv1, splits from red and blue.
         */
        const val FRAGMENT_SHADER = "\n" +
                "            precision mediump float;\n" +
                "            \n" +
                "            uniform int isVertical;\n" +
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
                "            uniform float iVerticalSpread;\n" +
                "            uniform float iHorizontalSpread;\n" +
                "            uniform float iSpeed;\n" +
                "\n" +
                "            \n" +
                "            void main() {\n" +
                "                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "                float amountx = 0.0-mouse.x/iResolution.x*0.5;\n" +
                "                float amounty = 0.0+mouse.y/iResolution.y*1.0;\n" +
                "                float POWER = iHorizontalSpread;\n" +
                "                float VERTICAL_SPREAD = iVerticalSpread;\n" +
                "                float ANIM_SPEED = iSpeed;\n" +
                "                vec2 uv = gl_FragCoord.xy / iResolution.xy;\n" +
                "                vec2 uv1 = gl_FragCoord.xy / iResolution.xy;                \n" +
                "                \n" +
                "                float y = 0.;\n" +
                "                if (isVertical == 0) {\n" +
                "                    y = (uv.y + iTime * ANIM_SPEED) * VERTICAL_SPREAD;\n" +
                "                    uv.x += (  sin(y)  + sin(y * 0.0) * 0.2  + sin(y * 0.0) * 0.03 ) * POWER * sin(uv.x * 3.14) * sin(iTime); \n" +
                "                } else {\n" +
                "                    y = (uv.x + iTime * ANIM_SPEED) * VERTICAL_SPREAD;\n" +
                "                    uv.y += (sin(y) + sin(y * 0.0) * 0.2 + sin(y * 0.0) * 0.03) * POWER * sin(uv.x * 3.14) * sin(iTime);\n" +
                "                }\n" +
                "                 \n" +
                "                 \n" +
                "                float r = texture2D(inputImageTexture, uv).r;\n" +
                "                float g = texture2D(inputImageTexture, uv1).g;\n" +
                "                float b = texture2D(inputImageTexture, uv).b;\n" +
                "                gl_FragColor = vec4(r,g,b,1.0);\n" +
                "            }\n" +
                "        "
    }

    /**
     * Only stores the flag; the shader sees it on the next setTouch.
     */
    public fun setDirection(isVertical: Boolean) {
        this.isVertical = isVertical
    }

    fun changeHorizontalSpread(value : Float) {
        this.valueHorizontalSread = value
    }

    fun changeSpeed(value : Float) {
        this.valueSpeed = value
    }

    fun changeVerticalSpread(verticalSpread: Float) {
        this.valueVerticalSread = verticalSpread
    }

    /**
     * Turns elapsed milliseconds into seconds times 0.2π, so 5000 ms gives about 3.14. After 20000
     * ms the start is reset, but this call still returns the large value (about 12.57). The next
     * call starts near 0, so the phase jumps back.
     */
    override fun getTime(): Float {
        val current_time = System.currentTimeMillis() - mStartTime
        if (current_time > 20000L) {
            mStartTime = System.currentTimeMillis()
        }
        return current_time / 1000.0f * 2.0f * 3.14159f * 0.1f
    }

    /**
     * program is read only after super.onInit() has run.
     */
    override fun onInit() {
        super.onInit()
        widthNew = width / 10
        setValueTouchX(widthNew)
        iVerticalSpreadLocation = GLES20.glGetUniformLocation(program, "iVerticalSpread")
        iHorizontalSpreadLocation = GLES20.glGetUniformLocation(program, "iHorizontalSpread")
        iSpeedLocation = GLES20.glGetUniformLocation(program, "iSpeed")
        isVerticalLocation = GLES20.glGetUniformLocation(program, "isVertical")
    }

    /**
     * Pushes the current field values on every call, so edits through the change methods or the
     * public fields appear on the next call.
     */
    override fun setTouch() {
        super.setTouch()
        setFloat(iVerticalSpreadLocation, valueVerticalSread)
        setFloat(iHorizontalSpreadLocation, valueHorizontalSread)
        setFloat(iSpeedLocation, valueSpeed)
        if(isVertical) {
            setInteger(isVerticalLocation, 0)
        } else {
            setInteger(isVerticalLocation, 1)
        }
    }
}
