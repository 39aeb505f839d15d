/*
 * Renders the image as a grid of single-colour cells, each showing only red, green or blue, whose
 * size follows touchX, and exposes an adjustable output alpha. It builds on GPUGlitchImageFilter:
 * onInit adds the alpha uniform location, and setTouch writes alpha after the parent's own
 * uniforms.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

class G3GPUImagePixel : GPUGlitchImageFilter {
    protected var alphaLocation = 0
    protected var alpha = 1.0f


    /**
     * Width and height are stored in fields inherited from GPUGlitchImageFilter.
     */
    constructor(width: Int, height: Int) : super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
        this.width = width
        this.height = height
    }

    /**
     * This only stores the value; the shader receives it on the next setTouch call.
     */
    fun changeAlpha(alphaCurrent: Float) {
        alpha = alphaCurrent
    }

    /**
     * Returns a constant -1 rather than a value that changes over time.
     */
    override fun getTime(): Float {
        return -1.0f
    }

    override fun onInit() {
        super.onInit()
        alphaLocation = GLES20.glGetUniformLocation(program,
                "alpha")
    }

    override fun setTouch() {
        super.setTouch()
        setFloat(alphaLocation, alpha)
    }

    companion object {

        /**
         * amountx is the cell width in pixels, so touchX at half the width gives 50. Cells are
         * three times as tall, and odd columns are offset by half a cell height. Columns with
         * ico.x 0, 1 and 2 show blue, green and red in turn. The 0.4 step tests blank a border
         * around each cell, and the result is brightened by 1.2.
         */
        const val FRAGMENT_SHADER = """
            precision highp float;
            
            uniform sampler2D inputImageTexture;
            uniform float alpha;
            uniform float touchX;
            uniform float touchY;
            
            #define iMouse vec2(touchX,touchY)
            
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)
            
            void main() {
                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;
                float amountx = 0.0+mouse.x/iResolution.x*100.0;
                float amounty = 0.0+mouse.y/iResolution.y*1.0;
                vec2 cor;
                cor.x =  gl_FragCoord.x/amountx;
                cor.y = (gl_FragCoord.y+amountx*1.5*mod(floor(cor.x),2.0))/(amountx*3.0);
                vec2 ico = floor( cor );
                vec2 fco = fract( cor );
                vec3 pix = step( 1.5, mod( vec3(0.0,1.0,2.0) + ico.x, 3.0 ) );
                vec3 ima = texture2D( inputImageTexture,amountx*ico*vec2(1.0,3.0)/iResolution.xy ).xyz;
                vec3 col = pix*dot( pix, ima );
                col *= step( abs(fco.x-0.5), 0.4 );
                col *= step( abs(fco.y-0.5), 0.4 );
                col *= 1.2;
                gl_FragColor = vec4( col, alpha );
            }
        """
    }
}
