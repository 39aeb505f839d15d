/*
 * Draws a time-flickering mosaic of small squares whose colours are sampled from a 100x100 cell
 * grid of the input texture. The result is then blended back with the original image. Touch X sets
 * the blend amount and touch Y sets how large each square appears. The constructor stores the
 * output size, and getTime supplies the scaled clock from which the shader derives its per-step
 * random offset.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

class G3GPUImageRipple(width: Int, height: Int) : GPUGlitchImageFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
    FRAGMENT_SHADER
) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float {
        // Elapsed seconds times 2*pi*0.1, about 0.628 per second. The shader then multiplies by 60
        // and floors the result, so its random seed changes in discrete steps.
        return (System.currentTimeMillis() - mStartTime) / 1000.0f * 2.0f * 3.14159f * 0.1f
    }

    companion object {
        /**
         * A touchX of 0 is treated as a touch at the far corner. The blend amount amountx runs
         * from 0 to 12 with touchX, and the square scale amounty runs from 1.9 down to -0.1 with
         * touchY. For t in [0,1), x(t) reduces to 2t-1, so t=0.75 gives 0.5 and a square centre of
         * 0.5*5+0.5=3. The final mix weights the original by 1-amountx/10. That means amountx=0
         * gives the plain input, and the default amountx=12 gives weight -0.2, which extrapolates
         * past the effect.
         */
        const val FRAGMENT_SHADER = "\n" +
                "            precision mediump float;\n" +
                "            \n" +
                "            varying lowp vec2 textureCoordinate;\n" +
                "            uniform sampler2D inputImageTexture;\n" +
                "            \n" +
                "            uniform float iTime;\n" +
                "            uniform float touchX;\n" +
                "            uniform float touchY;\n" +
                "            \n" +
                "            #define iMouse vec2(touchX,touchY)\n" +
                "            \n" +
                "            uniform float width;\n" +
                "            uniform float height;\n" +
                "            \n" +
                "            #define iResolution vec2(width,height)\n" +
                "            \n" +
                "            float x(float t) {\n" +
                "                t = mod(t, 1.0);\n" +
                "                return abs(t) - abs(t-1.0) - abs(t-2.0) + abs(t-3.0) - 1.0;\t\n" +
                "            }\n" +
                "            \n" +
                "            float random2d(vec2 n) { \n" +
                "                return fract(sin(dot(n, vec2(12.9898, 4.1414))) * 1.0);\n" +
                "            }\n" +
                "            \n" +
                "            void main() {\n" +
                "                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "                float amountx = 0.0+mouse.x/iResolution.x*12.0;\n" +
                "                float amounty = 0.1+mouse.y/iResolution.y*2.0;\n" +
                "                amounty = 2.-amounty;\n" +
                "                float time = floor(iTime*(1.0*60.0));\n" +
                "                float rnd = random2d(vec2(time , 1.0));\n" +
                "                vec2 uv = gl_FragCoord.xy / iResolution.xy;\n" +
                "                vec2 p = abs(mod(uv*90.0, 1.0));\n" +
                "                vec2 cell = floor(uv*100.0);\n" +
                "                float t =  atan(cell.y+rnd*100.,cell.x)/1.57*4.0+ length(texture2D(inputImageTexture,uv));\n" +
                "                t *= 2.5;\n" +
                "                vec2 s = vec2(x(t), x(t-1.0))*(0.05*100.)+0.5; \n" +
                "                float d = max(abs(p.x-s.x), abs(p.y-s.y))* amounty;\n" +
                "                gl_FragColor = vec4(smoothstep(0.35, 0.051, d))* texture2D(inputImageTexture,cell / 100.0).bbra * texture2D(inputImageTexture,cell / 100.0).rbra * 3.2 ;\n" +
                "                gl_FragColor = mix(gl_FragColor, texture2D(inputImageTexture, uv), 1.0 - amountx/10.);\n" +
                "            }            \n" +
                "        "
    }
}
