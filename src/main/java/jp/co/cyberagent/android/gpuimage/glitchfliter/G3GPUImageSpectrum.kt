/*
 * Produces a chromatic smear: each pixel averages ten texture samples taken at growing horizontal
 * offsets, tinting each sample from red through green to blue. Random values, keyed on the pixel
 * and on a stepped clock, choose the offset size, its direction and a small vertical jitter.
 * touchX scales the whole displacement, and getTime provides a clock that restarts about every
 * second.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

class G3GPUImageSpectrum(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    init {
        this.width = width
        this.height = height
    }
    companion object {

        /**
         * For touchX in 0 to width, amountx lies in -1 to 0, so gnm clamps to 0. uv.x is updated
         * cumulatively, so after all ten samples the shift totals ofs × (0 + 0.1 + … + 0.9) = 4.5
         * × ofs. For example, ofs = 0.075 gives 0.34, with sat keeping uv.x in 0 to 1.
         * spectrum_offset weights red for t ≤ 0.5 and blue above, with green peaking at t = 0.5.
         * Dividing by wsum normalizes each channel's total weight. rnd0 uses time truncated to 6
         * levels, so the shift direction flips in steps rather than per frame. The -10.0 bias
         * pushes sampling toward the finest mip level.
         */
        const val FRAGMENT_SHADER = "\n" +
                "            precision highp float;\n" +
                "            \n" +
                "            uniform sampler2D inputImageTexture;\n" +
                "            uniform float iTime;\n" +
                "            uniform float touchX;\n" +
                "            uniform float touchY;\n" +
                "            \n" +
                "            #define iMouse vec2(touchX,touchY)\n" +
                "            uniform float width;\n" +
                "            uniform float height;\n" +
                "            \n" +
                "            #define iResolution vec2(width,height)\n" +
                "            \n" +
                "            float sat( float t ) {\n" +
                "                return clamp( t, 0.0, 1.0 );\n" +
                "            }\n" +
                "            \n" +
                "            vec2 sat( vec2 t ) {\n" +
                "                return clamp( t, 0.0, 1.0 );\n" +
                "            }\n" +
                "            \n" +
                "            float remap  ( float t, float a, float b ) {\n" +
                "                return sat( (t - a) / (b - a) );\n" +
                "            }\n" +
                "            \n" +
                "            float linterp( float t ) {\n" +
                "                return sat( 1.0 - abs( 2.0*t - 1.0 ) );\n" +
                "            }\n" +
                "            \n" +
                "            vec3 spectrum_offset( float t ) {\n" +
                "                vec3 ret;\n" +
                "                float lo = step(t,0.5);\n" +
                "                float hi = 1.0-lo;\n" +
                "                float w = linterp( remap( t, 1.0/6.0, 5.0/6.0 ) );\n" +
                "                float neg_w = 1.0-w;\n" +
                "                ret = vec3(lo,1.0,hi) * vec3(neg_w, w, neg_w);\n" +
                "                return pow( ret, vec3(1.0/2.2) );\n" +
                "            }\n" +
                "            \n" +
                "            float rand( vec2 n ) {\n" +
                "                return fract(sin(dot(n.xy, vec2(12.9898, 78.233)))* 43758.5453);\n" +
                "            }\n" +
                "            \n" +
                "            float srand( vec2 n ) {\n" +
                "                return rand(n) * 2.0 - 1.0;\n" +
                "            }\n" +
                "            \n" +
                "            float mytrunc( float x, float num_levels ) {\n" +
                "                return floor(x*num_levels) / num_levels;\n" +
                "            }\n" +
                "            \n" +
                "            vec2 mytrunc( vec2 x, float num_levels ) {\n" +
                "                return floor(x*num_levels) / num_levels;\n" +
                "            }\n" +
                "            \n" +
                "            void main() {\n" +
                "                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "                float amountx = 0.0-mouse.x/iResolution.x*1.0;\n" +
                "                float amounty = 0.0+mouse.y/iResolution.y*1.0;\n" +
                "                vec2 uv = gl_FragCoord.xy / iResolution.xy;\n" +
                "                uv.y = uv.y;\n" +
                "                float time = mod(iTime*100.0, 32.0)/110.0;\n" +
                "                float gnm = sat( amountx );\n" +
                "                float rnd0 = rand( mytrunc( vec2(time, time), 6.0 ) );\n" +
                "                float r0 = sat((1.0-gnm)*0.7 + rnd0);\n" +
                "                float rnd1 = rand( vec2(mytrunc( uv.x, uv.y ), time) );\n" +
                "                float r1 = 0.5 - 0.5 * gnm + rnd1;\n" +
                "                r1 = 1.0 - max( 0.0, ((r1<1.0) ? r1 : 0.9999999) );\n" +
                "                float rnd2 = rand( vec2(mytrunc( uv.y, uv.x ), time) );\n" +
                "                float r2 = sat( rnd2 );\n" +
                "                float rnd3 = rand( vec2(mytrunc( uv.y, uv.x ), time) );\n" +
                "                float r3 = (1.0-sat(rnd3+0.8)) - 0.1;\n" +
                "                float pxrnd = rand( uv + time );\n" +
                "                float ofs = 0.05 * r2 * amountx * ( rnd0 > 0.5 ? 1.0 : -1.0 );\n" +
                "                ofs += 0.5 * pxrnd * ofs;\n" +
                "                uv.y += 0.1 * r3 * amountx;\n" +
                "                const int NUM_SAMPLES = 10;\n" +
                "                const float RCP_NUM_SAMPLES_F = 1.0 / float(NUM_SAMPLES);\n" +
                "                vec4 sum = vec4(0.0);\n" +
                "                vec3 wsum = vec3(0.0);\n" +
                "                \n" +
                "                for( int i=0; i<NUM_SAMPLES; ++i ) {\n" +
                "                    float t = float(i) * RCP_NUM_SAMPLES_F;\n" +
                "                    uv.x = sat( uv.x + ofs * t );\n" +
                "                    vec4 samplecol = texture2D( inputImageTexture, uv, -10.0 );\n" +
                "                    vec3 s = spectrum_offset( t );\n" +
                "                    samplecol.rgb = samplecol.rgb * s;\n" +
                "                    sum += samplecol;\n" +
                "                    wsum += s;\n" +
                "                }\n" +
                "                sum.rgb /= wsum;\n" +
                "                sum.a *= RCP_NUM_SAMPLES_F;\n" +
                "                gl_FragColor.a = sum.a;\n" +
                "                gl_FragColor.rgb = sum.rgb;\n" +
                "            }\n" +
                "\n" +
                "        "
    }

    /**
     * Resets after 1000 ms and returns ms × 0.00126, so 1000 ms gives about 1.26. The shader's
     * mod(iTime * 100, 32) / 110 then maps this to 0 to about 0.29.
     */
    override fun getTime(): Float {
        val current_time = System.currentTimeMillis() - mStartTime
        if (current_time > 1000L) {
            mStartTime = System.currentTimeMillis()
        }
        return current_time / 500.0f * 2.0f * 3.14159f * 0.1f
    }
}
