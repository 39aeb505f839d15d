/*
 * Applies a horizontal glitch to an image. A fragment shader shifts bands of selected pixel rows
 * sideways and samples red from a point offset to the side, with the strength set by a touch point
 * and a time value. The constructor resets touch values shared by all instances. onInit looks up
 * the uniform locations and takes the frame size and centre from GPURatioUtils. setTouch then
 * turns a centre-relative touch into absolute coordinates and writes all five uniforms, so it must
 * follow onInit, since every location field starts at 0.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20
import android.util.Log

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils

class G3GPUImageLinesFilter : GPUImageFilter {

    private var heightLocation = 0
    private var width = 0
    private var widthLocation = 0
    private var height = 0

    /**
     * The width and height passed here only hold until onInit, which replaces them with the
     * GPURatioUtils values.
     */
    constructor(width: Int, height: Int) : super(NO_FILTER_VERTEX_SHADER, PIXELATION_FRAGMENT_SHADER) {
        this.width = width
        this.height = height
        // These fields live in the companion object, so constructing any instance resets the touch
        // for every instance of this class.
        valueTouchX = 1.0f
        valueTouchY = 1.0f
    }

    private var touchXLocation = 0
    private var touchYLocation = 0
    private var iTimeLocation = 0
    private var valueItime: Float = 0.0f


    override fun onInit() {
        super.onInit()
        width = GPURatioUtils.width
        height = GPURatioUtils.height
        iTimeLocation = GLES20.glGetUniformLocation(
                program,
                "iTime")
        touchXLocation = GLES20.glGetUniformLocation(
                program,
                "touchX")
        touchYLocation = GLES20.glGetUniformLocation(
                program,
                "touchY")
        widthLocation = GLES20.glGetUniformLocation(
                program,
                "width")
        heightLocation = GLES20.glGetUniformLocation(
                program,
                "height")
        // The integer division happens before the conversion, so an odd width such as 1081 gives a
        // centre of 540.0.
        centerWidth = (width / 2).toFloat()
        centerHeight = (height / 2).toFloat()
    }


    fun setTouch(touchX: Float, touchY: Float, time: Float) {
        valueItime = time
        Log.d("TTTTT", "setTouch: valueItime = ${time} ")
        // Touch coordinates arrive relative to the centre. On a frame 1080 wide, setTouch(0, 0, t)
        // sends touchX 540, which the shader turns into amountx 0.5: a 0.05 band shift and a 0.02
        // red offset.
        valueTouchX = touchX + centerWidth
        valueTouchY = touchY + centerHeight
        setFloat(iTimeLocation, valueItime)
        setFloat(
                touchXLocation, valueTouchX)
        setFloat(
                touchYLocation,
                valueTouchY)
        // Width and height are re-sent on every call as well, so each setTouch leaves the shader's
        // resolution matching the values read in onInit.
        setFloat(
                widthLocation,
                width.toFloat())
        setFloat(
                heightLocation,
                height.toFloat())
    }

    companion object {
        private var valueTouchX = 0f
        private var valueTouchY = 0f
        var centerWidth = 0f
        var centerHeight = 0f
        /**
         * When touchX is exactly 0, the shader falls back to the full resolution, which makes
         * amountx and amounty 1. Rows are picked by a sine test on the row, amounty and iTime. A
         * picked row shifts right if it lies in the upper half of its twelfth of the height and
         * left otherwise.
         */
        const val PIXELATION_FRAGMENT_SHADER = """
            precision highp float;
            
            uniform sampler2D inputImageTexture;
            uniform float iTime;
            uniform float touchX;
            uniform float touchY;
            #define iMouse vec2(touchX,touchY)
            
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)
            
            void main(){
                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;
                float amountx = 0.0+mouse.x/iResolution.x*1.;
                float amounty = 0.0+mouse.y/iResolution.y*1.;
                vec4 fg = vec4(0.08, 0.07, 0.08, 1.0);
                vec4 bg = vec4(0.5, 0.14, 0.1, 1.0);
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                float t1 = fract(amounty);
                
                if(sin(1.0 + t1 * 3.0 + tan(gl_FragCoord.y * (amounty*0.4*sin(iTime/5.))) - sqrt(gl_FragCoord.y * t1)) >= 0.7){
                    float y = uv.y * 12.0;
                    if(y - floor(y) >= 0.5){
                        uv.x += amountx*0.1;
                    } else {
                        uv.x -= amountx*0.1;
                    }
                }
                
                gl_FragColor.r = texture2D(inputImageTexture, uv+vec2(amountx*0.04,0.0)).r;
                gl_FragColor.gb = texture2D(inputImageTexture, uv).gb;
            }
        """
    }

}
