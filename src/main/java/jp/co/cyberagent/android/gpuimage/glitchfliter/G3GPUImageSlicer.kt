/*
 * Slices the image into horizontal bands and shifts each band sideways by a random amount that
 * changes with time, blacking out pixels whose shifted position leaves a central strip. touchX
 * sets both the shift strength and the width of the black side margins, touchY sets how many bands
 * there are, and getTime supplies a short, fast-cycling clock.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

class G3GPUImageSlicer(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    init {
        this.width = width
        this.height = height
    }
    companion object {

        /**
         * floor(uv.y * ring) / ring quantizes rows so every pixel in a band gets the same rand
         * value. Two band sizes (ring and ring / 2) are mixed. Example: touchX = width / 5 gives
         * amountx = 0.1, so the largest shift is (5.4 * 0.1 + 10 * 0.1) * 0.05 ≈ 0.077, and pixels
         * landing outside 0.1 to 0.9 turn black. touchY = height / 2 gives amounty = -30, so there
         * are 30 and 15 bands.
         */
        const val FRAGMENT_SHADER = "\n" +
                "            precision mediump float;\n" +
                "            uniform sampler2D inputImageTexture;\n" +
                "            uniform float iTime;\n" +
                "            uniform float touchX;\n" +
                "            uniform float touchY;\n" +
                "            #define iMouse vec2(touchX,touchY)\n" +
                "            uniform float width;\n" +
                "            uniform float height;\n" +
                "            #define iResolution vec2(width,height)\n" +
                "            \n" +
                "            float rand(vec2 co){\n" +
                "                return fract(sin(dot(co.xy + iTime,vec2(12.0 ,78.0)))) * 1.0;\n" +
                "            }\n" +
                "            \n" +
                "            void main() {\n" +
                "                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "                float amountx = 0.0+mouse.x/iResolution.x*0.5;\n" +
                "                float amounty = 0.0-mouse.y/iResolution.y*60.;\n" +
                "                float ring1 = amounty;\n" +
                "                float ring2 = amounty/2.;\n" +
                "                float push1 = 5.4;\n" +
                "                float push2 = 10.0;\n" +
                "                float diminish = 0.05;\n" +
                "                float time = iTime ;\n" +
                "                vec2 uv = gl_FragCoord.xy / iResolution.xy;\n" +
                "                float r1 = rand(floor(uv.yy*ring1 )/ring1);\n" +
                "                float r2 = rand(floor(uv.yy*ring2 )/ring2);\n" +
                "                r1 = -1.0 + 2.0 * r1;\n" +
                "                r2 = -1.0 + 2.0 * r2;\n" +
                "                r1 *= (push1 * amountx);\n" +
                "                r2 *= (push2 * amountx);\n" +
                "                r1 += r2;\n" +
                "                r1 *= diminish;\n" +
                "                vec4 tex = texture2D(inputImageTexture, uv + vec2(r1,0.0));\n" +
                "                \n" +
                "                if(uv.x+r1 > (1.0 - amountx) || uv.x+r1 <= (amountx)){\n" +
                "                    gl_FragColor = vec4(vec3(0.0),1.0);   \n" +
                "                } else {\n" +
                "                   gl_FragColor =tex;\n" +
                "                }\n" +
                "            }\n" +
                "        "
    }

    /**
     * Resets after 1000 ms and returns ms × 0.000126, so 500 ms gives about 0.063 and the value
     * never grows much past 0.126.
     */
    override fun getTime(): Float {
        val current_time = System.currentTimeMillis() - mStartTime
        if (current_time > 1000L) {
            mStartTime = System.currentTimeMillis()
        }
        return current_time / 500.0f * 2.0f * 3.14159f * 0.01f
    }
}
