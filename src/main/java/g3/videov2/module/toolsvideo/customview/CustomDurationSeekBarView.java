/*
 * Speed picker with eleven fixed steps from 0.5x to 3x, drawn as a rounded track with four
 * labelled ticks and a draggable thumb bitmap. onSizeChanged puts the thumb on the current step,
 * and each draw recomputes the track span and drag bounds that touch handling and step rounding
 * read. A touch that starts near the thumb calls onStartChange and then drags the thumb sideways
 * within the bounds. Release or cancel snaps the thumb to the nearest step and reports that step's
 * float value through onChange. The listener must be set before the thumb is touched, because the
 * touch code calls it without a null check.
 */
package g3.videov2.module.toolsvideo.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import g3.videov2.module.toolsvideo.R;
import g3.videov2.module.toolsvideo.appinterface.OnCustomDurationSeekBarListener;
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils;

public class CustomDurationSeekBarView extends View {

    /**
     * Size in pixels that onMeasure falls back on when the parent does not fix that dimension.
     */
    private final int mDesiredWidth = 100;
    private final int mDesiredHeight = 120;
    private final int MIN_DURATION = 0;
    /**
     * Highest step index: eleven steps, 0..10, spaced as ten equal intervals along the track.
     */
    private final int MAX_DURATION = 10;
    /**
     * Parallel to the float array: the same index gives a step's label and the value sent to the
     * listener.
     */
    private final String[] mStringValueDuration = new String[]{"0.5x", "0.75x", "1x", "1.25x", "1.5x", "1.75x", "2x", "2.25x", "2.5x", "2.75x", "3x"};
    private final Float[] mFloatValueDuration = new Float[]{0.5F, 0.75F, 1F, 1.25F, 1.5F, 1.75F, 2F, 2.25F, 2.5F, 2.75F, 3F};
    /**
     * True only between a down event that landed on the thumb and the next up or cancel; the move
     * and up branches depend on it.
     */
    private boolean mIsTouch;
    private float mLineHeightHorizontal;
    private Paint mPaintText;
    private Paint mPaintTextDuration;
    private Paint mPaintDot;
    private Bitmap mBitmapThumb;
    private Paint mPaintBackground;
    private Control mControl;
    /**
     * Committed step index; the default 2 maps to "1x" and 1F.
     */
    private int mDuration = 2;
    private int mDurationChange = mDuration;
    /**
     * Distance from the first tick to the last, written by drawRuler and used as the divisor in
     * calcTimelineDuration.
     */
    private float mWidth = 0F;
    /**
     * View width saved in onSizeChanged, used to compute tick spacing when snapping on release.
     */
    private int mW = 0;
    /**
     * 0 after a down event on the thumb, 1 while dragging, 2 when idle; any value other than 2
     * shows the step label above the thumb.
     */
    private int mTypeTouch = 2;
    private Rect mRect;
    private Rect mRectDuration;
    private OnCustomDurationSeekBarListener mListenerChangeValue;
    /**
     * Last touch position; mX advances on each move, so every move shifts the thumb only by the
     * newest delta.
     */
    float mX = 0, mY = 0;
    /**
     * Drag limits, equal to the x of the first and last ticks, set during each draw.
     */
    private float minX, maxX;
    /**
     * Set once the first size pass has placed the thumb.
     */
    private boolean isFirst;

    public CustomDurationSeekBarView(Context context) {
        this(context, null);
    }

    public CustomDurationSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDurationSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Scales only the alpha channel, e.g. alpha 200 with factor 0.5 becomes 100, and keeps red,
     * green and blue.
     */
    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }


    private void drawRoundedRect(@NonNull Canvas canvas) {
        // The expression reduces to half the track thickness, so the end caps are exactly as tall
        // as the bar.
        final float radius = (((getHeight() + mLineHeightHorizontal) / 2) - ((getHeight() - mLineHeightHorizontal) / 2)) / 2;
        canvas.drawRect(
                0 + mLineHeightHorizontal / 2,
                (getHeight() - mLineHeightHorizontal) / 2,
                getWidth() - mLineHeightHorizontal/ 2,
                (getHeight() + mLineHeightHorizontal) / 2,
                mPaintBackground
        );

        // The caps are centred 0.625 of the thickness in from each edge, so they round off the
        // bar's ends.
        canvas.drawCircle(
                mLineHeightHorizontal * 0.625f,
                getHeight() / 2f,
                radius ,
                mPaintBackground
        );

        canvas.drawCircle(
                getWidth() - mLineHeightHorizontal * 0.625f,
                getHeight() / 2f,
                radius,
                mPaintBackground
        );
    }

    private void drawRuler(@NonNull Canvas canvas, float getWidth, float getHeight) {
        // Ticks run from one thickness in from the left edge to one thickness in from the right:
        // with width 1000 and thickness 40, the first tick is at 40, the last at 960, and ticks
        // are spaced 92 apart.
        final float widthRuler = getWidth - mLineHeightHorizontal;
        mWidth = widthRuler - mLineHeightHorizontal;
        minX = mLineHeightHorizontal;
        maxX = widthRuler;
        for (int i = 0; i <= MAX_DURATION; i++) {
            float valueScale = (widthRuler - mLineHeightHorizontal) / MAX_DURATION * i;
            float c = mLineHeightHorizontal + valueScale;
            // Only steps 0, 2, 6 and 10 (0.5x, 1x, 2x, 3x) get a label and a dot; the first label
            // is moved 5 px right.
            if (i == 0) {
                mPaintText.getTextBounds(mStringValueDuration[i], 0, mStringValueDuration[i].length(), mRect);

                canvas.drawText(
                        mStringValueDuration[i],
                        mLineHeightHorizontal + valueScale - mRect.width() / 2F + 5f,
                        getHeight / 2f + mLineHeightHorizontal * 2,
                        mPaintText
                );

                canvas.drawCircle(c, getHeight / 2f, 4f, mPaintDot);
            } else if (i == 2 || i == 6 || i == 10) {
                mPaintText.getTextBounds(mStringValueDuration[i], 0, mStringValueDuration[i].length(), mRect);

                canvas.drawText(
                        mStringValueDuration[i],
                        mLineHeightHorizontal + valueScale - mRect.width() / 2F,
                        getHeight / 2f + mLineHeightHorizontal * 2,
                        mPaintText
                );

                canvas.drawCircle(c, getHeight / 2f, 4f, mPaintDot);
            }
        }

        // The thumb bitmap is centred on the control point and nudged down by 5.4% of its own
        // height.
        canvas.drawBitmap(mBitmapThumb,
                mControl.x - mBitmapThumb.getWidth() / 2F,
                mControl.y - mBitmapThumb.getHeight() / 2F + mBitmapThumb.getHeight() * 0.054F,
                new Paint()
        );
        // During a touch the nearest step's label is drawn centred above the thumb, about two
        // track thicknesses higher.
        if (mTypeTouch != 2) {
            int d = mControl.calcTimelineDuration();
            String valueDuration = mStringValueDuration[d];
            mPaintTextDuration.getTextBounds(valueDuration, 0, valueDuration.length(), mRectDuration);
            canvas.drawText(
                    valueDuration,
                    mControl.x - mRectDuration.width() / 2F - 5f,
                    mControl.y - mLineHeightHorizontal * 2 + mRectDuration.height() / 2F,
                    mPaintTextDuration
            );
        }
    }

    private void init(Context context) {
        Resources resources = context.getResources();
        // Track thickness in pixels; it also sets the tick inset from each edge, the thumb's hit
        // radius and the label offsets.
        mLineHeightHorizontal = ToolsVideoUtils.Companion.dpToPx(15F, context);
        float textSizeItem = ToolsVideoUtils.Companion.spToPx(20F, context);
        float textSizeValueDuration = ToolsVideoUtils.Companion.spToPx(14F, context);

        mBitmapThumb = BitmapFactory.decodeResource(resources, R.drawable.tools_video_ic_button);
        mRect = new Rect();
        mRectDuration = new Rect();

        mPaintBackground = new Paint();
        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setColor(ContextCompat.getColor(context, R.color.tools_video_color_35265D));
        mPaintBackground.setDither(true);
        mPaintBackground.setStyle(Paint.Style.FILL);
        mPaintBackground.setStrokeWidth(mLineHeightHorizontal);

        mPaintText = new Paint();
        mPaintText.setTextSize(textSizeValueDuration);
        mPaintText.setAntiAlias(true);
        mPaintText.setDither(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(ContextCompat.getColor(context, R.color.tools_video_color_8F9EAA));

        mPaintTextDuration = new Paint();
        mPaintTextDuration.setTextSize(textSizeItem);
        mPaintTextDuration.setAntiAlias(true);
        mPaintTextDuration.setDither(true);
        mPaintTextDuration.setStyle(Paint.Style.FILL);
        mPaintTextDuration.setColor(ContextCompat.getColor(context, R.color.white));

        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setDither(true);
        mPaintDot.setColor(ContextCompat.getColor(context, R.color.tools_video_color_white_10p));
        mPaintDot.setStyle(Paint.Style.FILL);
        mPaintDot.setStrokeWidth(10);

        // Created without a position; onSizeChanged fills in x, y and r.
        mControl = new Control();
    }

    /**
     * Square hit area reaching the thumb radius plus 20 px on each side of the thumb centre.
     */
    private boolean isTouchInside(float mX, float mY) {
        return mX < mControl.x + mControl.r + 20
                && mX > mControl.x - mControl.r - 20
                && mY < mControl.y + mControl.r + 20
                && mY > mControl.y - mControl.r - 20;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float getWidth = getWidth();
        float getHeight = getHeight();

        // The background goes first so the ticks, labels and thumb from drawRuler paint over it.
        drawRoundedRect(canvas);
        drawRuler(canvas, getWidth, getHeight);
    }

    @SuppressLint("SwitchIntDef")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure Width
        int width;
        // Height and width are handled separately; an exact height below the desired 120 px is
        // still raised to 120.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST keeps the desired width unless the parent allows less.
                width = Math.min(mDesiredWidth, widthSize);
                break;
            default:
                width = mDesiredWidth;
                break;
        }

        // Measure Height
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = Math.max(mDesiredHeight, heightSize);
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(mDesiredHeight, heightSize);
                break;
            default:
                height = mDesiredHeight;
                break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Thumb position and tick spacing are set on every size change, so a later resize places
        // the thumb on the current step's tick.
        if (!isFirst || w != oldw || h != oldh){
            mW = w;
            // Tick spacing: with w 1000 and thickness 40, t is 92, so the default step 2 puts the
            // thumb at x 224.
            float t = (w - mLineHeightHorizontal * 2) / MAX_DURATION;
            mControl.x = mLineHeightHorizontal + t * mDuration;
            // The thumb is centred vertically, on the same line as the track and tick dots.
            mControl.y = h / 2f;
            mControl.r = mLineHeightHorizontal;
            isFirst = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mX = event.getX();
                mY = event.getY();
                if (isTouchInside(event.getX(), event.getY())) {
                    mTypeTouch = 0;
                    mIsTouch = true;
                    // Fires only when the down event lands on the thumb; touches elsewhere start
                    // no change.
                    mListenerChangeValue.onStartChange();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mIsTouch) {
                    mTypeTouch = 1;
                    // Only horizontal movement counts; y is ignored while dragging.
                    float dx = event.getX() - mX;
                    mControl.x += dx;
                    // Limits come from the last draw, so the thumb cannot leave the first-to-last
                    // tick range.
                    if (mControl.x <= minX) {
                        mControl.x = minX;
                    }
                    if (mControl.x >= maxX) {
                        mControl.x = maxX;
                    }
                    mX = event.getX();
                }
                break;
            }
            // A cancel is handled like a release, so an interrupted drag still snaps and reports a
            // value.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsTouch) {
                    // Snap example with thumbnail thickness 40 and width 1000: x 300 gives
                    // round(10*260/920) = round(2.83) = 3, so x becomes 40+92*3 = 316 and 1.25F is
                    // reported.
                    mDurationChange = mControl.calcTimelineDuration();
                    mControl.x = mLineHeightHorizontal + ((mW - mLineHeightHorizontal * 2) / MAX_DURATION) * mDurationChange;
                    mDuration = mDurationChange;
                    mListenerChangeValue.onChange(mFloatValueDuration[mDuration]);
                }
                // Reset on every up or cancel, including touches that never grabbed the thumb,
                // which hides the floating label.
                mTypeTouch = 2;
                mIsTouch = false;
                break;
            }
        }

        // Redraws after every event; returning true keeps the move and up events for this gesture
        // coming to this view.
        invalidate();
        return true;
    }

    public void setOnCustomDurationSeekBarListener(@NonNull OnCustomDurationSeekBarListener onCustomDurationSeekBarListener) {
        mListenerChangeValue = onCustomDurationSeekBarListener;
    }

    /**
     * Thumb state: centre x and y plus hit radius r, read by drawing, hit testing and step
     * rounding.
     */
    private class Control {
        float x;
        float y;
        float r;

        int calcTimelineDuration() {
            // Index comes from the distance past the left end over mWidth, the drawn track span,
            // rounded to the nearest tick; the result is clamped to 0..10.
            int time = Math.round(10 * (x - mLineHeightHorizontal) / mWidth);
            if (time > 10) {
                return 10;
            } else if (time < 0) {
                return 0;
            }
            return time;
        }
    }
}
