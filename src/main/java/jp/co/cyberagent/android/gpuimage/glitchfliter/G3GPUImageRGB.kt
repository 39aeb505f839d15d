/*
 * Pulls red and blue apart in opposite directions around an unshifted green channel, with the
 * separation set by a touch point. The constructor resets touch values shared by all instances.
 * onInit takes the frame size from GPURatioUtils, looks up the four uniform locations and derives
 * the centre. setTouch turns a centre-relative touch into absolute coordinates and writes the
 * uniforms. Calling setTouch before onInit sends every value to location 0, because the location
 * fields start at 0.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

import android.opengl.GLES20

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils

class G3GPUImageRGB : GPUImageFilter {

    private var heightLocation = 0
    private var width = 0
    private var widthLocation = 0
    private var height = 0

    /**
     * These values only hold until onInit, which overwrites them with the GPURatioUtils size.
     */
    constructor(width: Int, height: Int) : super(NO_FILTER_VERTEX_SHADER, PIXELATION_FRAGMENT_SHADER) {
        this.width = width
        this.height = height
        // The touch fields sit in the companion object, so each new instance resets them for all
        // instances.
        valueTouchX = 1.0f
        valueTouchY = 1.0f
    }

    private var touchXLocation = 0
    private var touchYLocation = 0



    override fun onInit() {
        super.onInit()
        width = GPURatioUtils.width
        height = GPURatioUtils.height
        touchXLocation = GLES20.glGetUniformLocation(
                program,
                "touchX")
        touchYLocation = GLES20.glGetUniformLocation(
                program,
                "touchY")
        widthLocation = GLES20.glGetUniformLocation(     // 获取着色器中width的位置
                program,
                "width")
        heightLocation = GLES20.glGetUniformLocation(    // 获取着色器中height的位置
                program,
                "height")
        // The integer division runs first, so an odd width such as 1081 gives a centre of 540.0.
        centerWidth = (width / 2).toFloat()
        centerHeight = (height / 2).toFloat()
}

    override fun onInitialized() {
        super.onInitialized()
    }

    fun setTouch(touchX: Float, touchY: Float) {
        // A touch of (0, 0) maps to the frame centre. On a 1080 by 1920 frame that is (540, 960),
        // which gives amountx -0.5 and amounty 0.5 in the shader.
        valueTouchX = touchX + centerWidth
        valueTouchY = touchY + centerHeight
        setFloat(
                touchXLocation, valueTouchX)
        setFloat(
                touchYLocation,
                valueTouchY)  //设置下一帧中 touchY 的位置
        setFloat(
                widthLocation,
                width.toFloat())      //width 的位置
        setFloat(
                heightLocation,
                height.toFloat())    //height 的位置
    }

    companion object {
        private var valueTouchX = 0f
        private var valueTouchY = 0f
        var centerWidth = 0f
        var centerHeight = 0f
        /**
         * Red is sampled at uv plus (amountx/10 + 0.05, amounty/10 - 0.05), and blue at the
         * mirrored offset. A centre touch therefore gives no separation. When touchX is 0, the
         * shader falls back to the full resolution, which offsets red by (-0.05, 0.05) and blue by
         * (0.05, -0.05).
         */
        const val PIXELATION_FRAGMENT_SHADER = """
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
                    col.r = texture2D( inputImageTexture, vec2((uv.x+amountx/10.)+0.05, (uv.y+amounty/10.)-0.05) ).r;
                    col.g = texture2D( inputImageTexture, uv ).g;
                    col.b = texture2D( inputImageTexture, vec2((uv.x-amountx/10.)-0.05, (uv.y-amounty/10.)+0.05) ).b;
                    gl_FragColor = vec4(col,1.0);
            }
        """
    }

}
