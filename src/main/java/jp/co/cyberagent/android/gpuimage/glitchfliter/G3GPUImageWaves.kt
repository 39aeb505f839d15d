/*
 * Redraws the image as horizontal stripes. Each fragment joins a row amounty pixels tall (10 to 70
 * depending on touchY) and samples the texture once on that row's centre line. Its output is a
 * cosine of the distance from that centre, phase-shifted by the sampled colour scaled by amountx,
 * so brightness bends the stripes.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

class G3GPUImageWaves(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    init {
        this.width = width
        this.height = height
    }
    companion object {

        const val FRAGMENT_SHADER = "\n" +
                "            precision highp float;\n" +
                "            uniform sampler2D inputImageTexture;\n" +
                "            uniform float touchX;\n" +
                "            uniform float touchY;\n" +
                "            #define iMouse vec2(touchX,touchY)\n" +
                "            uniform float width;\n" +
                "            uniform float height;\n" +
                "            #define iResolution vec2(width,height)\n" +
                "            \n" +
                "            void main() {\n" +
                "                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "                float amountx = 1.0-mouse.x/iResolution.x*7.0;\n" +
                "                float amounty = 10.0+mouse.y/iResolution.y*60.0;\n" +
                "                vec2 uv = gl_FragCoord.xy; \n" +
                "                uv /= amounty;\n" +
                "                float y = floor(uv.y+.5);\n" +
                "                #define T texture2D(inputImageTexture,amounty*vec2(uv.x,y)/iResolution.xy)\n" +
                "                gl_FragColor += cos( 6.28*(uv.y-y) + amountx*(2.*T-1.) ) -gl_FragColor;\n" +
                "            }\n" +
                "        "
    }

    /**
     * The fragment shader here declares no iTime uniform, so this constant does not animate the
     * stripes.
     */
    override fun getTime(): Float {
        return -1.0f
    }
}
