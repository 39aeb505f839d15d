/*
 * Shifts the blue channel by an offset derived from the touch point while red and green stay in
 * place. Setup and uniforms come from GPUGlitchImageFilter, and getTime returns a constant -1.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

class G3GPUImageRG(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }

    override fun getTime(): Float {
        return -1.0f
    }

    companion object {
        /**
         * amountx is negated here. When touchX is 0, the full resolution is used, so amountx is
         * -1, amounty is 1, and blue is sampled at uv plus (-0.05, 0.05).
         */
        const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D inputImageTexture;
            uniform float touchX;
            uniform float touchY;
            #define iMouse vec2(touchX,touchY)
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)
            
            void main() {
                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;
                float amountx = 0.0-mouse.x/iResolution.x*1.0;
                float amounty = 0.0+mouse.y/iResolution.y*1.0;
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                vec3 col;
                col.b = texture2D( inputImageTexture, vec2((uv.x+amountx/10.)+0.05, (uv.y+amounty/10.)-0.05) ).b;
                col.rg = texture2D( inputImageTexture, uv ).rg;
                gl_FragColor = vec4(col,1.0);
            }

        """
    }
}
