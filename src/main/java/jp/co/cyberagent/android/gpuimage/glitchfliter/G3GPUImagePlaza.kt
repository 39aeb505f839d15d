/*
 * Splits the colour channels inside a randomly sized rectangle around the touch point and leaves
 * the image unchanged elsewhere. The split uses per-block noise that only changes when floor(iTime
 * * 60) changes. Width and height go into the GPUGlitchImageFilter fields at construction, and
 * getTime supplies this filter's own elapsed-time curve.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

class G3GPUImagePlaza(width: Int, height: Int) : GPUGlitchImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    init {
        this.width = width
        this.height = height
    }


    companion object {
        /**
         * amounty is flipped with 1 - amounty. With the touch at the centre, both amounts are 0.5,
         * and the rectangle reaches up to 0.3 of the frame on each side, its edges drawn from rng
         * with fixed seeds. Blocks are 70 pixels square, because uv times the resolution over 70
         * equals the pixel coordinate over 70. Inside the rectangle, red comes from uv, green from
         * a point shifted right and blue from a point shifted left.
         */
        const val FRAGMENT_SHADER = """
            precision highp float;
            uniform sampler2D inputImageTexture;
            uniform float iTime;
            uniform float touchX;
            uniform float touchY;
            #define iMouse vec2(touchX,touchY)
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)
            
            float rng2(vec2 seed){
                return fract(sin(dot(seed * floor(iTime * 60.), vec2(127.1,311.7))) * 43758.5453123);
            }
            
            float rng(float seed){
                return rng2(vec2(seed, 1.0));
            }
            
            void main(){
                vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;
                float amountx = 0.0+mouse.x/iResolution.x*1.;
                float amounty = 0.0+mouse.y/iResolution.y*1.;
                amounty = 1.0-amounty;
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                vec2 blockS = floor(uv * vec2(iResolution.x/70., iResolution.y/70.));
                vec2 blockL = floor(uv * vec2(iResolution.x/70., iResolution.y/70.));
                float lineNoise = pow(rng2(blockS), 1.0) * pow(rng(7.2341), 1.0);
                if( uv.x > amountx-0.3*rng(10.) && uv.x < amountx+0.3*rng(11.)){                
                    if( uv.y > amounty-0.3*rng(13.) && uv.y < amounty+0.3*rng(12.)){  
                        vec4 col1 = texture2D(inputImageTexture, uv);
                         vec4 col2 = texture2D(inputImageTexture, uv + vec2(lineNoise * 0.25 * rng(5.0), 0));
                        vec4 col3 = texture2D(inputImageTexture, uv - vec2(lineNoise * 0.25 * rng(31.0), 0));
                        gl_FragColor = vec4(vec3(col1.x, col2.y, col3.z), 1.0);
                    }else{
                        gl_FragColor = texture2D(inputImageTexture, uv);
                    }
                } else {
                    gl_FragColor = texture2D(inputImageTexture, uv);
                }
            }
        """


    }

    /**
     * Grows by 2π × 0.1, about 0.628, for each second elapsed since mStartTime.
     */
    override fun getTime(): Float {
        return (System.currentTimeMillis() - mStartTime) / 1000.0f * 2.0f * 3.14159f * 0.1f
    }
}
