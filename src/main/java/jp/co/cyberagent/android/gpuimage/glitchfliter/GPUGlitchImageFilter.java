package jp.co.cyberagent.android.gpuimage.glitchfliter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of the project's glitch shaders. Every shader may read the uniforms iTime, touchX, touchY,
 * width and height; setTouch() sends the current values, and subclasses add their own uniforms
 * after calling super.setTouch().
 *
 * getTime() gives the value sent as iTime: by default the last value passed to setTime(..);
 * subclasses with their own clock override it (counting from mStartTime), and a negative value
 * marks a shader that has no iTime.
 */
public class GPUGlitchImageFilter extends GPUImageFilter {
    public static final String VERTEX_SHADER = NO_FILTER_VERTEX_SHADER;

    protected int width = 0;
    protected int height = 0;
    protected int widthNew = 0;
    protected long mStartTime = System.currentTimeMillis();

    private float touchX = 0f;
    private float touchY = 0f;
    private float time = 0f;

    private int iTimeLocation = -1;
    private int touchXLocation = -1;
    private int touchYLocation = -1;
    private int widthLocation = -1;
    private int heightLocation = -1;

    public GPUGlitchImageFilter(String fragmentShader) {
        this(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public GPUGlitchImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        int program = getProgram();
        iTimeLocation = GLES20.glGetUniformLocation(program, "iTime");
        touchXLocation = GLES20.glGetUniformLocation(program, "touchX");
        touchYLocation = GLES20.glGetUniformLocation(program, "touchY");
        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTouch();
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public float getTouchX() {
        return touchX;
    }

    public void setTouchX(float touchX) {
        this.touchX = touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    public void setTouchY(float touchY) {
        this.touchY = touchY;
    }

    public void setValueTouchX(int valueTouchX) {
        this.touchX = valueTouchX;
    }

    /**
     * Sends iTime, touch and size to the shader on the next draw. The uniform locations are read
     * when the draw runs, so a call made before the program is built still lands.
     */
    public void setTouch() {
        final float valueTime = getTime();
        final float valueTouchX = touchX;
        final float valueTouchY = touchY;
        final float valueWidth = width;
        final float valueHeight = height;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (iTimeLocation >= 0 && valueTime >= 0f) GLES20.glUniform1f(iTimeLocation, valueTime);
                if (touchXLocation >= 0) GLES20.glUniform1f(touchXLocation, valueTouchX);
                if (touchYLocation >= 0) GLES20.glUniform1f(touchYLocation, valueTouchY);
                if (widthLocation >= 0) GLES20.glUniform1f(widthLocation, valueWidth);
                if (heightLocation >= 0) GLES20.glUniform1f(heightLocation, valueHeight);
            }
        });
    }

    public void setTouch(float touchX, float touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
        setTouch();
    }

    public void setTouch(float touchX, float touchY, float time) {
        this.time = time;
        setTouch(touchX, touchY);
    }
}
