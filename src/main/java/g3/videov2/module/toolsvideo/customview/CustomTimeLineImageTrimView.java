/*
 * Draws a horizontal trim bar in which two handle bitmaps mark a start and an end time within a
 * total duration, shading the parts outside the selection and framing the selection with white
 * lines. The first size change creates both handles and fixes the pixel track, which runs from
 * minStartX to maxEndX. setDuration resets the handles to the track's ends. Touch drags move a
 * handle in pixels and convert each clamped pixel step into time using mDuration divided by the
 * track width. Listeners hear rounded times on every drag step and once on release. Handles exist
 * only after the first onSizeChanged, so setTime and the getters need the view laid out first.
 */
package g3.videov2.module.toolsvideo.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import g3.videov2.module.toolsvideo.R;
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils;

public class CustomTimeLineImageTrimView extends View {
    /**
     * Stroke paint whose width equals the handle height, so the line drawn between the handle
     * centres fills a band as tall as the handles.
     */
    private Paint mPaint;
    private Paint mPaintBoxUnselect;
    private Paint mPaintText;
    private Paint mPaintBorder;
    private Paint mPaintTextBox;

    private Bitmap mBitmapStart;
    private Bitmap mBitmapEnd;
    private Bitmap mBitmapBox;

    /**
     * Text bounds of the start and end labels; mRectE's width right-aligns the end label in
     * drawTrimMp3.
     */
    private Rect mRectS = new Rect();
    private Rect mRectE = new Rect();
    /**
     * Bounds of the widest mm:ss text, used to centre the time inside the bubble shown while
     * dragging.
     */
    private Rect mRectSelect = new Rect();

    private int colorGray;
    private int colorPink;
    private int colorWhite;

    /**
     * Null until the first onSizeChanged; most public methods dereference these without a check.
     */
    private Control mControlStart;
    private Control mControlEnd;

    /**
     * Both flags can be true at once when a touch lands within the slop of both handles;
     * ACTION_MOVE then picks one by drag direction.
     */
    private boolean mIsTouchStart;
    private boolean mIsTouchEnd;
    /**
     * Pixel limits for each handle's left edge; the max start and min end values are recomputed on
     * every ACTION_DOWN from the other handle's position.
     */
    private float minStartX = 0;
    private float minEndX = 0;
    private float maxStartX = 0;
    private float maxEndX = 0;

    /**
     * Total time that the full pixel track represents; it is the numerator of every pixel-to-time
     * conversion.
     */
    private int mDuration = 0;
    private int mDurationS = 0; //start trim
    private int mDurationE = 0; // end trim

    private boolean isShowText = true;
    /**
     * Last touch x, updated on each handled move so dx is the step since the previous event, not
     * since ACTION_DOWN.
     */
    private float mX = 0;

    private OnTrimTimeLineListener onTrimTimeLineListener;

    /**
     * Notified on every drag step, unlike the trim listener, which fires only on release.
     */
    public void setOnSetTimeOfStickerListener(OnSetTimeOfStickerListener onSetTimeOfStickerListener) {
        this.onSetTimeOfStickerListener = onSetTimeOfStickerListener;
    }

    private OnSetTimeOfStickerListener onSetTimeOfStickerListener;

    /**
     * Invalidates so the labels appear or disappear on the next draw.
     */
    public void setShowText(boolean showText) {
        this.isShowText = showText;
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public CustomTimeLineImageTrimView(Context context) {
        this(context, null);
    }

    public CustomTimeLineImageTrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTimeLineImageTrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    //init paint
    private void init(Context context) {
        float screenDensity = context.getResources().getDisplayMetrics().density;
        float centerLineHeight = ToolsVideoUtils.Companion.dpToPx(50, context);
        float textHeight = ToolsVideoUtils.Companion.dpToPx(14, context);
        float textTrimHeight = ToolsVideoUtils.Companion.dpToPx(10, context);

        // Handles are scaled to 50dp tall and 28% of that wide, matching the stroke width of
        // mPaint so the selection band and handles line up.
        mBitmapStart = BitmapFactory.decodeResource(getResources(), R.drawable.tools_video_trim_timeline_ic_left_long);
        mBitmapStart = Bitmap.createScaledBitmap(mBitmapStart, (int) (centerLineHeight * 0.28f), (int) centerLineHeight, false);

        mBitmapEnd = BitmapFactory.decodeResource(getResources(), R.drawable.tools_video_trim_timeline_ic_right_long);
        mBitmapEnd = Bitmap.createScaledBitmap(mBitmapEnd, (int) (centerLineHeight * 0.28f), (int) centerLineHeight, false);

        mBitmapBox = BitmapFactory.decodeResource(getResources(), R.drawable.tools_video_ic_box);
        mBitmapBox = Bitmap.createScaledBitmap(mBitmapBox, (int) ToolsVideoUtils.Companion.dpToPx(30, context), (int) ToolsVideoUtils.Companion.dpToPx(24, context), false);

        // colorPink has zero alpha, so the thick selection stroke leaves the area under it
        // unshaded and only the white border lines show.
        colorGray = Color.parseColor("#80000000");
        colorPink = Color.parseColor("#00FFFFFF");
        colorWhite = ContextCompat.getColor(context, R.color.white);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(colorPink);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(centerLineHeight);

        mPaintBoxUnselect = new Paint();
        mPaintBoxUnselect.setAntiAlias(true);
        mPaintBoxUnselect.setColor(colorGray); // semi-transparent black
        mPaintBoxUnselect.setDither(true);
        mPaintBoxUnselect.setStyle(Paint.Style.FILL);

        mPaintBorder = new Paint();
        mPaintBorder.setAntiAlias(true);
        mPaintBorder.setColor(colorWhite);
        mPaintBorder.setDither(true);
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setStrokeWidth(ToolsVideoUtils.Companion.dpToPx(1, context));

        mPaintText = new Paint();
        mPaintText.setTextSize(textHeight);
        mPaintText.setAntiAlias(true);
        mPaintText.setDither(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(colorWhite);

        mPaintTextBox = new Paint();
        mPaintTextBox.setTextSize(textTrimHeight);
        mPaintTextBox.setAntiAlias(true);
        mPaintTextBox.setDither(true);
        mPaintTextBox.setStyle(Paint.Style.FILL);
        mPaintTextBox.setColor(colorWhite);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Handles are created only once; later size changes keep their x and y and only update the
        // track bounds below.
        if (mControlStart == null) {
            // init time
            // start trim
            mDurationS = 0;
            String timeS = ToolsVideoUtils.Companion.convertDurationFormat(mDurationS);
            mPaintText.getTextBounds(timeS, 0, timeS.length(), mRectS);
            // The start handle begins at x 0, vertically centred, with time 0.
            mControlStart = new Control(mDurationS, 0, (h / 2) - (mBitmapStart.getHeight() / 2), mBitmapStart, 0);
        }
        if (mControlEnd == null) {
            // end trim
            String timeE = ToolsVideoUtils.Companion.convertDurationFormat(mDurationE);
            mPaintText.getTextBounds(timeE, 0, timeE.length(), mRectE);
            // The end handle's left edge sits at w minus its width, so its right edge touches the
            // view edge; it takes mDurationE, which is 0 unless setDuration ran before layout.
            mControlEnd = new Control(mDurationE, w - mBitmapEnd.getWidth(), (h / 2) - (mBitmapEnd.getHeight() / 2), mBitmapEnd, 1);
        }
        minStartX = 0;
        // maxEndX plus the handle width equals w, so the track span maxEndX - minStartX is the
        // view width less one handle width.
        maxEndX = w - mBitmapEnd.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        drawTrimMp3(canvas, w, h);
    }
    private void drawTrimMp3(Canvas canvas, float w, float h) {
        // Dividing the bitmap size by 2 gives half-extents, so the shaded boxes run from the
        // handle centres outward and are as tall as the handles around h/2.
        float scaleBmp = 2f;
        //left
        canvas.drawRect(mControlStart.bitmap.getWidth() / scaleBmp, (h / 2) - mControlStart.bitmap.getHeight() / scaleBmp,
                mControlStart.x + mControlStart.bitmap.getWidth() / scaleBmp, (h / 2) + mControlStart.bitmap.getHeight() / scaleBmp, mPaintBoxUnselect);
        //right
        canvas.drawRect(mControlEnd.x + mControlStart.bitmap.getWidth() / scaleBmp, (h / 2) - mControlEnd.bitmap.getHeight() / scaleBmp,
                w - mControlEnd.bitmap.getWidth() / scaleBmp, (h / 2) + mControlEnd.bitmap.getHeight() / scaleBmp, mPaintBoxUnselect);
        // paint line select
        mPaint.setColor(colorPink);
        // A line from one handle's centre to the other, using the stroke width as its height,
        // forms the selected band.
        canvas.drawLine(mControlStart.x + mBitmapStart.getWidth() / 2, h / 2, mControlEnd.x + mBitmapStart.getWidth() / 2, h / 2, mPaint);

        // The two white lines sit on the band's top and bottom edges, pulled 1.5px inward so the
        // border strokes stay inside the band.
        canvas.drawLine(mControlStart.x + mBitmapStart.getWidth() / 2, (h / 2) - mPaint.getStrokeWidth() / 2 + 1.5f,
                mControlEnd.x + mBitmapStart.getWidth() / 2, (h / 2) - mPaint.getStrokeWidth() / 2 + 1.5f, mPaintBorder);

        canvas.drawLine(mControlStart.x + mBitmapStart.getWidth() / 2, (h / 2) + mPaint.getStrokeWidth() / 2 - 1.5f,
                mControlEnd.x + mBitmapStart.getWidth() / 2, (h / 2) + mPaint.getStrokeWidth() / 2 - 1.5f, mPaintBorder);
        //control
        canvas.drawBitmap(mControlStart.bitmap, mControlStart.x, mControlStart.y, null);
        canvas.drawBitmap(mControlEnd.bitmap, mControlEnd.x, mControlEnd.y, null);
        //text
        if (isShowText) {
            // The start label sits at the track's left bound, 25px above the handle.
            canvas.drawText(mControlStart.changeSecondToDuration(), minStartX, mControlStart.y - 25, mPaintText);
            // Since maxEndX plus the handle width is w, this right-aligns the end label 10px from
            // the view's right edge.
            canvas.drawText(mControlEnd.changeSecondToDuration(), maxEndX - mRectE.width() + mBitmapEnd.getWidth() - 10, mControlEnd.y - 25, mPaintText);
        }
        if (mIsTouchStart) {
            // Measuring "99:99" rather than the real time keeps the bubble text position steady as
            // the digits change.
            mPaintTextBox.getTextBounds("99:99", 0, 5, mRectSelect);
            // Near time zero the handle is at the left edge, so the bubble aligns with the handle
            // instead of shifting left, which would clip it.
            if (mControlStart.duration < 0.1) {
                // start handle at zero
                canvas.drawBitmap(mBitmapBox, mControlStart.x, mControlStart.y - 10 - mBitmapBox.getHeight(), null);
                canvas.drawText(mControlStart.changeSecondToDuration(), mControlStart.x + (mBitmapBox.getWidth() - mRectSelect.width()) / 2f,
                        (mControlStart.y - mBitmapBox.getHeight() / 2f - mRectSelect.height() / 2f) + mRectSelect.height() / 6.5f, mPaintTextBox);//+ : margin content and box
            } else {
                // start
                canvas.drawBitmap(mBitmapBox, mControlStart.x - (int) (mBitmapStart.getWidth() * 0.4), mControlStart.y - 10 - mBitmapBox.getHeight(), null);
                // Away from zero, the bubble is shifted left by 40% of the handle width so it
                // centres over the handle.
                canvas.drawText(mControlStart.changeSecondToDuration(), mControlStart.x - (mBitmapBox.getWidth() - mRectSelect.width()) / 2f,
                        (mControlStart.y - mBitmapBox.getHeight() / 2f - mRectSelect.height() / 2f) + mRectSelect.height() / 6.5f, mPaintTextBox);//+ : margin content and box
            }

        }
        if (mIsTouchEnd) {
            mPaintTextBox.getTextBounds("99:99", 0, 5, mRectSelect);
            // Near the full duration, the bubble is pulled left by just over half its width so it
            // stays inside the right edge.
            if (mControlEnd.duration > mDurationE - 0.1) {
                // end handle at full duration
                canvas.drawBitmap(mBitmapBox, mControlEnd.x - mBitmapBox.getWidth() / 1.8f, mControlEnd.y - 10 - mBitmapBox.getHeight(), null);
                canvas.drawText(mControlEnd.changeSecondToDuration(), mControlEnd.x - mBitmapBox.getWidth() / 2f + (mBitmapBox.getWidth() - mRectSelect.width()) / 6f,
                        (mControlEnd.y - mBitmapBox.getHeight() / 2f - mRectSelect.height() / 2f) + mRectSelect.height() / 6.5f, mPaintTextBox);//+ : margin content and box
            } else {
                // end
                canvas.drawBitmap(mBitmapBox, mControlEnd.x - (int) (mBitmapStart.getWidth() * 0.72), mControlEnd.y - 10 - mBitmapBox.getHeight(), null);
                // Otherwise, the bubble is shifted left by 72% of the handle width and the text by
                // a third of its width.
                canvas.drawText(mControlEnd.changeSecondToDuration(), mControlEnd.x - (mRectSelect.width() / 3f),
                        (mControlEnd.y - mBitmapBox.getHeight() / 2f - mRectSelect.height() / 2f) + mRectSelect.height() / 6.5f, mPaintTextBox);//+ : margin content and box
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action returns true, so the view keeps receiving the MOVE and UP events of a
        // gesture it saw go down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                if (isTouchInside(event.getX(), event.getY(), mControlStart)) {
                    mIsTouchStart = true;
                    // The start handle may not move past 40% of a handle width short of the end
                    // handle's current left edge.
                    maxStartX = mControlEnd.x - (int) (mControlEnd.bitmap.getWidth() * 0.4);
                }
                if (isTouchInside(event.getX(), event.getY(), mControlEnd)) {
                    mIsTouchEnd = true;
                    // The end handle may not come closer than 40% of a handle width to the start
                    // handle.
                    minEndX = mControlStart.x + (int) (mControlEnd.bitmap.getWidth() * 0.4);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mX;
                // When both handles are grabbed, a right drag keeps only the end handle and a left
                // drag keeps only the start; dx of 0 leaves both set.
                if (mIsTouchStart && mIsTouchEnd) {
                    if (dx > 0) {
                        mIsTouchEnd = true;
                        mIsTouchStart = false;
                    } else if(dx<0){
                        mIsTouchEnd = false;
                        mIsTouchStart = true;
                    }
                }
                if (mIsTouchStart) {
                    float xS = mControlStart.x;
                    mControlStart.x = mControlStart.x + dx;
                    // Clamping goes to the minimum first, then the maximum, so the maximum wins if
                    // the bounds cross.
                    if (mControlStart.x <= minStartX) {
                        mControlStart.x = minStartX;
                    }
                    if (mControlStart.x >= maxStartX) {
                        mControlStart.x = maxStartX;
                    }
                    // Time changes by the clamped distance, not by dx, so a drag past a bound adds
                    // no time; e.g. span 600px, mDuration 60, a 100px move adds 10.
                    float temp = mControlStart.x - xS;
                    float tempTime = temp * mDuration / (maxEndX - minStartX);
                    mControlStart.duration = mControlStart.duration + tempTime;
                    // mX moves only when a handle moves, so a touch that grabbed nothing keeps
                    // measuring dx from ACTION_DOWN.
                    mX = event.getX();
                    if (onSetTimeOfStickerListener != null) {
                        onSetTimeOfStickerListener.onChangeStart(Math.round(mControlStart.duration));
                    }

                }
                if (mIsTouchEnd) {
                    float xS = mControlEnd.x;
                    mControlEnd.x = mControlEnd.x + dx;
                    // The else-if checks the minimum first, so only one bound applies per step.
                    if (mControlEnd.x <= minEndX) {
                        mControlEnd.x = minEndX;
                    } else if (mControlEnd.x >= maxEndX) {
                        mControlEnd.x = maxEndX;
                    }
                    float temp = mControlEnd.x - xS;
                    float tempTime = temp * mDuration / (maxEndX - minStartX);
                    mControlEnd.duration = mControlEnd.duration + tempTime;
                    mX = event.getX();

                    if (onSetTimeOfStickerListener != null) {
                        onSetTimeOfStickerListener.onChangeEnd(Math.round(mControlEnd.duration));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The trim listener fires only if a handle was being dragged, and reports times
                // rounded to whole units.
                if (onTrimTimeLineListener != null && (mIsTouchStart || mIsTouchEnd)) {
                    onTrimTimeLineListener.onTrimTimeLine(getTimeStart(), getTimeEnd());
                }
                mIsTouchStart = false;
                mIsTouchEnd = false;
                break;
        }
        invalidate();
        return true;
    }


    /**
     * Maps a time to a pixel offset within the track; e.g. time 15, maxSeekBar 60, span 600 gives
     * 150. A maxSeekBar of 0 gives an infinite or NaN result.
     */
    public float changeDurationToPosition(int time, int maxSeekBar) {
        return ((time) * (maxEndX - minStartX)) / maxSeekBar;
    }
    /**
     * Rounds to whole seconds and formats them as mm:ss, or hh:mm:ss once an hour is reached; e.g.
     * 75 gives "01:15" and 3725 gives "01:02:05". Zero or negative input gives "00:00", and hours
     * wrap every 86400 seconds.
     */
    String changeSecondToDuration(float s) {
        String str = "00:00";
        int second = Math.round(s);
        if (second > 0) {
            int sh = second % 60;
            int ph = (second % 3600) / 60;
            int hh = (second % 86400) / 3600;
            if (hh > 0) {
                str = (hh >= 10 ? hh : "0" + hh) + ":" + (ph >= 10 ? ph : "0" + ph) + ":" + (sh >= 10 ? sh : "0" + sh);
            } else {
                str = (ph >= 10 ? ph : "0" + ph) + ":" + (sh >= 10 ? sh : "0" + sh);
            }
        }
        return str;
    }
    /**
     * One handle: its time, the left-top pixel position of its bitmap, and whether it is the left
     * or right handle.
     */
    private class Control {
        float duration;
        float x;
        float y;
        Bitmap bitmap;
        int type; // 0 left, 1 right

        Control(float duration, float x, float y, Bitmap bitmap, int type) {
            this.duration = duration;
            this.x = x;
            this.y = y;
            this.bitmap = bitmap;
            this.type = type;
        }

        /**
         * Same formatting as the outer changeSecondToDuration, applied to this handle's own
         * duration.
         */
        String changeSecondToDuration() {
            String str = "00:00";
            int second = Math.round(duration);
            if (second > 0) {
                int sh = second%60;
                int ph = (second%3600)/60;
                int hh = (second%86400)/3600;
                if(hh > 0){
                    str = (hh >= 10 ? hh : "0" + hh ) + ":" + (ph >= 10 ? ph : "0" + ph) + ":" + (sh >= 10 ? sh : "0" + sh);
                }else {
                    str = (ph >= 10 ? ph : "0" + ph) + ":" + (sh >= 10 ? sh : "0" + sh);
                }
            }
            return str;
        }
    }

    /**
     * Hit test on the handle bitmap grown by 30px on every side, with strict bounds, so a touch
     * exactly 30px out misses.
     */
    private boolean isTouchInside(float x, float y, Control control) {
        return x < control.x + control.bitmap.getWidth() + 30 && x > control.x - 30
                && y < control.y + control.bitmap.getHeight() + 30 && y > control.y - 30;
    }

    /**
     * Before layout the handles are null, so only the fields change; onSizeChanged then gives the
     * end handle this duration. After layout, both handles jump back to the track's ends.
     */
    public void setDuration(int duration) {
        mDuration = duration;
        // reset time
        mDurationS = 0;
        mDurationE = duration;
        if (mControlStart != null) {
            String timeS = ToolsVideoUtils.Companion.convertDurationFormat(mDurationS);
            mPaintText.getTextBounds(timeS, 0, timeS.length(), mRectS);
            mControlStart.duration = mDurationS;
            mControlStart.x = 0;
            mControlStart.y = (getHeight() / 2) - (mBitmapStart.getHeight() / 2);
            mControlStart.type = 0;
        }
        if (mControlEnd != null) {
            String time = ToolsVideoUtils.Companion.convertDurationFormat(mDurationE);
            mPaintText.getTextBounds(time, 0, time.length(), mRectE);
            mControlEnd.duration = duration;
            mControlEnd.x = getWidth() - mBitmapEnd.getWidth();
            mControlEnd.y = (getHeight() / 2) - (mBitmapEnd.getHeight() / 2);
            mControlEnd.type = 1;
        }
        invalidate();
    }
    public void setTimeVideo(int start, int end) {
        // Scales both times onto the track span from minStartX, the same mapping used while
        // dragging. mDuration must be non-zero, and the handles must already
        // exist.
        setTime(start, end);
    }
    /**
     * Rounded times; these throw if called before the handles exist, i.e. before the first size
     * change.
     */
    public int getTimeStart() {
        return Math.round(mControlStart.duration);
    }

    public int getTimeEnd() {
        return Math.round(mControlEnd.duration);
    }

    /**
     * Unrounded times, including the fractional parts built up while dragging.
     */
    public float getTimeStartF() {
        return mControlStart.duration;
    }

    public float getTimeEndF() {
        return mControlEnd.duration;
    }

    /**
     * Only the times are zeroed; handle positions stay put, so the next drag step adds to zero
     * from wherever the handle is.
     */
    public void reStart() {
        if (mControlStart != null) {
            mControlStart.duration = 0;
        }
        if (mControlEnd != null) {
            mControlEnd.duration = 0;
        }
        invalidate();
    }

    public void setTime(int start, int end) {
        // Positions are not clamped to the drag bounds; e.g. start 10, end 40, mDuration 60, span
        // 600 puts the left edges at 100 and 400.
        mControlStart.duration = start;
        float xStart = minStartX;
        // The offset is added to minStartX, the left bound of the track, so repeated calls
        // place the handles the same way.
        mControlStart.x = changeDurationToPosition(start,mDuration) + xStart;

        mControlEnd.duration = end;
        mControlEnd.x = xStart + changeDurationToPosition(end,mDuration);

        invalidate();
    }

    /**
     * Replaces any previous listener; a null listener disables the release callback.
     */
    public void setOnTrimListener(OnTrimTimeLineListener onTrimTimeLineListener) {
        this.onTrimTimeLineListener = onTrimTimeLineListener;
    }

    /**
     * Receives the rounded start and end once a handle drag ends or is cancelled.
     */
    public interface OnTrimTimeLineListener {
        void onTrimTimeLine(int startTime, int endTime);

    }

    /**
     * Receives values rounded to whole units and widened to float, once per drag step of the
     * matching handle.
     */
    public interface OnSetTimeOfStickerListener {
        void onChangeStart(float timeStart);

        void onChangeEnd(float timeEnd);

    }
}
