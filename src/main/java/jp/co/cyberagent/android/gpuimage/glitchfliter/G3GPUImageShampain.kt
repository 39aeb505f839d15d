/*
 * Produces a chromatic-smear glitch: the fragment shader shifts the image along x in random bands
 * and blends ten shifted samples tinted from red through green to blue, so edges split into color
 * fringes. The class passes VERTEX_SHADER and its own FRAGMENT_SHADER to GPUGlitchImageFilter,
 * sets the inherited width and height from its constructor, and overrides getTime with its own
 * time scale. The shader takes time, touch position and size through the iTime, touchX, touchY,
 * width and height uniforms. Only touchX, divided by width, sets the strength; touchY is declared
 * but never read.
 */
package jp.co.cyberagent.android.gpuimage.glitchfliter

class G3GPUImageShampain(width: Int, height: Int) : GPUGlitchImageFilter(VERTEX_SHADER, FRAGMENT_SHADER) {

    // 关键点修改返回时间
    override fun getTime():Float {
        // Elapsed milliseconds are scaled by 2*3.14159*0.1/500, about 0.0012566 per ms, so 1000 ms
        // gives 1.2566. The shader wraps its time at 32, which this value reaches after about 25.5
        // s.
        return ((System.currentTimeMillis() - mStartTime) / 500.0f *  2.0f * 3.14159f * 0.1f)
    }

    /**
     * Kotlin runs init after the superclass constructor, so these assignments overwrite whatever
     * the inherited width and height held.
     */
    init {
        this.width = width
        this.height = height
    }

    companion object {

        /**
         * GLITCH is 0.1 plus touchX/width, so 0.1 at the left edge and 1.1 at the right, and gnm
         * is the same value clamped to [0,1]. rnd0 changes six times per time unit and picks the
         * shift direction. r2 is random per row band, with a band count of 40*r1 that itself
         * varies, and sets ofs to 0.05*r2*GLITCH, raised by up to half again per pixel. r3 lies in
         * [-0.1,0.1] and nudges y. Each loop pass adds ofs*t to uv.x, so the shifts accumulate.
         * spectrum_offset weights sample 0 red, 5 green and 9 blue. Dividing by wsum normalizes
         * each channel, and alpha is averaged over the ten samples.
         */
        const val FRAGMENT_SHADER = """
            precision mediump float;
            
            uniform sampler2D inputImageTexture;
            uniform float iTime;
            
            uniform float touchX;
            uniform float touchY;            
            #define iMouse vec2(touchX,touchY)
            
            uniform float width;
            uniform float height;
            #define iResolution vec2(width,height)
            
            float sat( float t ) {
                return clamp( t, 0.0, 1.0 );
            }
            
            vec2 sat( vec2 t ) {
                return clamp( t, 0.0, 1.0 );
            }
            
            //remaps inteval [a;b] to [0;1]
            float remap  ( float t, float a, float b ) {
                return sat( (t - a) / (b - a) );
            }
            
            //note: /\ t=[0;0.5;1], y=[0;1;0]
            float linterp( float t ) {
                return sat( 1.0 - abs( 2.0*t - 1.0 ) );
            }
            
            vec3 spectrum_offset( float t ) {
                float t0 = 3.0 * t - 1.5;
                //return vec3(1.0/3.0);
                return clamp( vec3( -t0, 1.0-abs(t0), t0), 0.0, 1.0);
                /*
                vec3 ret;
                float lo = step(t,0.5);
                float hi = 1.0-lo;
                float w = linterp( remap( t, 1.0/6.0, 5.0/6.0 ) );
                float neg_w = 1.0-w;
                ret = vec3(lo,1.0,hi) * vec3(neg_w, w, neg_w);
                return pow( ret, vec3(1.0/2.2) );
            */
            }
            
            //note: [0;1]
            float rand( vec2 n ) {
              return fract(sin(dot(n.xy, vec2(12.9898, 78.233)))* 43758.5453);
            }
            
            //note: [-1;1]
            float srand( vec2 n ) {
                return rand(n) * 2.0 - 1.0;
            }
            
            float mytrunc( float x, float num_levels )
            {
                return floor(x*num_levels) / num_levels;
            }
            vec2 mytrunc( vec2 x, float num_levels )
            {
                return floor(x*num_levels) / num_levels;
            }
            
            void main()
            {
                float aspect = iResolution.x / iResolution.y;
                vec2 uv = gl_FragCoord.xy / iResolution.xy;
                uv.y = 1.0 - uv.y;
                
                float time = mod(iTime, 32.0); // + modelmat[0].x + modelmat[0].z;
            
                float GLITCH = 0.1 + iMouse.x / iResolution.x;               

                
                float gnm = sat( GLITCH );
                float rnd0 = rand( mytrunc( vec2(time, time), 6.0 ) );
                float r0 = sat((1.0-gnm)*0.7 + rnd0);
                float rnd1 = rand( vec2(mytrunc( uv.x, 10.0*r0 ), time) ); //horz
                float r1 = 0.5 - 0.5 * gnm + rnd1;
                r1 = 1.0 - max( 0.0, ((r1<1.0) ? r1 : 0.9999999) ); //note: weird ass bug on old drivers
                float rnd2 = rand( vec2(mytrunc( uv.y, 40.0*r1 ), time) ); //vert
                float r2 = sat( rnd2 );
            
                float rnd3 = rand( vec2(mytrunc( uv.y, 10.0*r0 ), time) );
                float r3 = (1.0-sat(rnd3+0.8)) - 0.1;
            
                float pxrnd = rand( uv + time );
            
                float ofs = 0.05 * r2 * GLITCH * ( rnd0 > 0.5 ? 1.0 : -1.0 );
                ofs += 0.5 * pxrnd * ofs;
            
                uv.y += 0.1 * r3 * GLITCH;
            
                const int NUM_SAMPLES = 10;
                const float RCP_NUM_SAMPLES_F = 1.0 / float(NUM_SAMPLES);
                
                vec4 sum = vec4(0.0);
                vec3 wsum = vec3(0.0);
                for( int i=0; i<NUM_SAMPLES; ++i )
                {
                    float t = float(i) * RCP_NUM_SAMPLES_F;
                    uv.x = sat( uv.x + ofs * t );
                    vec4 samplecol = texture2D( inputImageTexture, uv, -10.0 );
                    vec3 s = spectrum_offset( t );
                    samplecol.rgb = samplecol.rgb * s;
                    sum += samplecol;
                    wsum += s;
                }
                sum.rgb /= wsum;
                sum.a *= RCP_NUM_SAMPLES_F;           
                
                
                gl_FragColor.a = sum.a;
                gl_FragColor.rgb = sum.rgb; 
            }

        """
    }
}
