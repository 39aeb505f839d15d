/*
 * Stand-in for the image cropper library the app calls as com.libs.crop (not served on Maven Central).
 * Replaces com.libs.crop.CropImageView: an ImageView that shows a bitmap under a crop rectangle the
 * user can move and resize (optionally held to a fixed aspect ratio), and crops the bitmap to it.
 * Only the members the app calls are here.
 */
package com.libs.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * In this stub the window moves by dragging inside it and resizes only from its four corners; the
 * zoom settings and the progress-bar flag are stored but never used, and the crop is the rectangle
 * under the window even when the shape is oval.
 */
public class CropImageView extends ImageView {

    public enum CropShape {RECTANGLE, OVAL}

    public enum Guidelines {OFF, ON_TOUCH, ON}

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    private static final int HANDLE_NONE = 0, HANDLE_MOVE = 1, HANDLE_LT = 2, HANDLE_RT = 3, HANDLE_LB = 4, HANDLE_RB = 5;

    private Bitmap mBitmap;
    /** The crop window in bitmap pixels. */
    private final RectF mCropRect = new RectF();
    private CropShape mCropShape = CropShape.RECTANGLE;
    private Guidelines mGuidelines = Guidelines.ON_TOUCH;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixAspectRatio;
    private boolean mShowCropOverlay = true;
    private boolean mShowProgressBar = true;
    private boolean mAutoZoomEnabled = true;
    private int mMaxZoom = 4;
    private OnSetImageUriCompleteListener mOnSetImageUriCompleteListener;
    private OnGetCroppedImageCompleteListener mOnGetCroppedImageCompleteListener;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mHandle = HANDLE_NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout may ask for an oval window with app:cropShape="oval".
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("cropShape".equals(attrs.getAttributeName(i)) && attrs.getAttributeIntValue(i, 0) == 1) {
                    mCropShape = CropShape.OVAL;
                }
            }
        }
        float density = context.getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2 * density);
        mGuidelinePaint.setStyle(Paint.Style.STROKE);
        mGuidelinePaint.setColor(0xAAFFFFFF);
        mGuidelinePaint.setStrokeWidth(density);
        mBackgroundPaint.setColor(0x99000000);
    }

    // region image

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        resetCropRect();
    }

    /** Decodes the image off the main thread, shows it, then tells the listener. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    try {
                        // The whole image is decoded at full size, with no sampling, and is not
                        // turned to match the EXIF orientation tag.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null) in.close();
                    }
                    if (bitmap == null) error = new IllegalStateException("Cannot decode " + uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception resultError = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) setImageBitmap(result);
                        if (mOnSetImageUriCompleteListener != null) {
                            mOnSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, resultError);
                        }
                    }
                });
            }
        }).start();
    }

    // endregion

    // region crop window

    /** The crop window in bitmap pixels, or null while no image is set. */
    public Rect getCropRect() {
        if (mBitmap == null) return null;
        Rect rect = new Rect();
        mCropRect.round(rect);
        return rect;
    }

    /** Moves the crop window to the given rect in bitmap pixels, kept inside the image and to the ratio. */
    public void setCropRect(Rect rect) {
        if (mBitmap == null || rect == null) return;
        RectF bounds = bitmapBounds();
        RectF r = new RectF(rect);
        if (!r.intersect(bounds) || r.width() < 1 || r.height() < 1) {
            resetCropRect();
            return;
        }
        mCropRect.set(r);
        if (mFixAspectRatio) fitToAspectRatio(mCropRect.centerX(), mCropRect.centerY(), mCropRect.width(), mCropRect.height());
        invalidate();
    }

    /** The whole image, or the largest centred window of the fixed ratio. */
    public void resetCropRect() {
        if (mBitmap == null) {
            mCropRect.setEmpty();
            return;
        }
        RectF bounds = bitmapBounds();
        mCropRect.set(bounds);
        if (mFixAspectRatio) fitToAspectRatio(bounds.centerX(), bounds.centerY(), bounds.width(), bounds.height());
        invalidate();
    }

    /** Largest rect of the ratio that fits in maxW x maxH around the centre, moved inside the image. */
    private void fitToAspectRatio(float cx, float cy, float maxW, float maxH) {
        float ratio = mAspectRatioX / (float) mAspectRatioY;
        float w = maxW;
        float h = w / ratio;
        if (h > maxH) {
            h = maxH;
            w = h * ratio;
        }
        RectF bounds = bitmapBounds();
        if (w > bounds.width()) {
            w = bounds.width();
            h = w / ratio;
        }
        if (h > bounds.height()) {
            h = bounds.height();
            w = h * ratio;
        }
        mCropRect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        keepInside(mCropRect);
    }

    private void keepInside(RectF r) {
        RectF bounds = bitmapBounds();
        float dx = 0, dy = 0;
        if (r.left < bounds.left) dx = bounds.left - r.left;
        else if (r.right > bounds.right) dx = bounds.right - r.right;
        if (r.top < bounds.top) dy = bounds.top - r.top;
        else if (r.bottom > bounds.bottom) dy = bounds.bottom - r.bottom;
        r.offset(dx, dy);
    }

    private RectF bitmapBounds() {
        return new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    // endregion

    // region cropping

    /** The image inside the crop window. */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) return null;
        Rect r = getCropRect();
        r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // For an oval window the result is still the bounding rectangle, with nothing made
        // transparent.
        return Bitmap.createBitmap(mBitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    /** Crops, then hands the result (or the error) to the listener on the main thread. */
    public void getCroppedImageAsync() {
        // The crop runs on the main thread when the posted task comes up, not on a worker thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    cropped = getCroppedImage();
                    if (cropped == null) error = new IllegalStateException("No image to crop");
                } catch (Exception e) {
                    error = e;
                }
                if (mOnGetCroppedImageCompleteListener != null) {
                    mOnGetCroppedImageCompleteListener.onGetCroppedImageComplete(CropImageView.this, cropped, error);
                }
            }
        });
    }

    // endregion

    // region options

    public CropShape getCropShape() {
        return mCropShape;
    }

    public void setCropShape(CropShape cropShape) {
        mCropShape = cropShape;
        invalidate();
    }

    public Guidelines getGuidelines() {
        return mGuidelines;
    }

    public void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(mAspectRatioX, mAspectRatioY);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) throw new IllegalArgumentException("Aspect ratio must be positive");
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        if (mFixAspectRatio) resetCropRect();
    }

    public boolean isFixAspectRatio() {
        return mFixAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        if (fixAspectRatio) resetCropRect();
    }

    public boolean isShowCropOverlay() {
        return mShowCropOverlay;
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        mShowCropOverlay = showCropOverlay;
        invalidate();
    }

    public boolean isShowProgressBar() {
        return mShowProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        // The flag is only stored, because this stub shows no progress bar.
        mShowProgressBar = showProgressBar;
    }

    public boolean isAutoZoomEnabled() {
        return mAutoZoomEnabled;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        // Auto zoom and max zoom are only stored, and this view never zooms the image.
        mAutoZoomEnabled = autoZoomEnabled;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        mOnSetImageUriCompleteListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        mOnGetCroppedImageCompleteListener = listener;
    }

    // endregion

    // region drawing and touch

    /** Bitmap pixels to view pixels. */
    private Matrix viewMatrix() {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || !mShowCropOverlay) return;
        RectF image = bitmapBounds();
        RectF crop = new RectF(mCropRect);
        Matrix m = viewMatrix();
        m.mapRect(image);
        m.mapRect(crop);
        canvas.drawRect(image.left, image.top, image.right, crop.top, mBackgroundPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mBackgroundPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mBackgroundPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mBackgroundPaint);
        if (mGuidelines == Guidelines.ON || (mGuidelines == Guidelines.ON_TOUCH && mHandle != HANDLE_NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3f;
                float y = crop.top + crop.height() * i / 3f;
                canvas.drawLine(x, crop.top, x, crop.bottom, mGuidelinePaint);
                canvas.drawLine(crop.left, y, crop.right, y, mGuidelinePaint);
            }
        }
        if (mCropShape == CropShape.OVAL) {
            canvas.drawOval(crop, mBorderPaint);
        } else {
            canvas.drawRect(crop, mBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || !isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandle = findHandle(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                if (mHandle != HANDLE_NONE) getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return mHandle != HANDLE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mHandle == HANDLE_NONE) return false;
                float[] scale = new float[9];
                viewMatrix().getValues(scale);
                float dx = (event.getX() - mLastX) / scale[Matrix.MSCALE_X];
                float dy = (event.getY() - mLastY) / scale[Matrix.MSCALE_Y];
                mLastX = event.getX();
                mLastY = event.getY();
                drag(dx, dy);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandle = HANDLE_NONE;
                invalidate();
                return true;
        }
        return false;
    }

    private int findHandle(float x, float y) {
        RectF crop = new RectF(mCropRect);
        viewMatrix().mapRect(crop);
        float slop = 24 * getResources().getDisplayMetrics().density;
        boolean left = Math.abs(x - crop.left) <= slop;
        boolean right = Math.abs(x - crop.right) <= slop;
        boolean top = Math.abs(y - crop.top) <= slop;
        boolean bottom = Math.abs(y - crop.bottom) <= slop;
        if (left && top) return HANDLE_LT;
        if (right && top) return HANDLE_RT;
        if (left && bottom) return HANDLE_LB;
        if (right && bottom) return HANDLE_RB;
        if (crop.contains(x, y)) return HANDLE_MOVE;
        return HANDLE_NONE;
    }

    private void drag(float dx, float dy) {
        RectF r = new RectF(mCropRect);
        if (mHandle == HANDLE_MOVE) {
            r.offset(dx, dy);
            keepInside(r);
            mCropRect.set(r);
            return;
        }
        RectF bounds = bitmapBounds();
        float min = Math.max(1f, Math.min(bounds.width(), bounds.height()) / 10f);
        boolean moveLeft = mHandle == HANDLE_LT || mHandle == HANDLE_LB;
        boolean moveTop = mHandle == HANDLE_LT || mHandle == HANDLE_RT;
        if (moveLeft) r.left = Math.max(bounds.left, Math.min(r.left + dx, r.right - min));
        else r.right = Math.min(bounds.right, Math.max(r.right + dx, r.left + min));
        if (moveTop) r.top = Math.max(bounds.top, Math.min(r.top + dy, r.bottom - min));
        else r.bottom = Math.min(bounds.bottom, Math.max(r.bottom + dy, r.top + min));
        if (mFixAspectRatio) {
            // The height follows the width; if that leaves the image, the width follows the height.
            float ratio = mAspectRatioX / (float) mAspectRatioY;
            float h = r.width() / ratio;
            float maxH = moveTop ? r.bottom - bounds.top : bounds.bottom - r.top;
            if (h > maxH) {
                h = maxH;
                float w = h * ratio;
                if (moveLeft) r.left = r.right - w;
                else r.right = r.left + w;
            }
            if (moveTop) r.top = r.bottom - h;
            else r.bottom = r.top + h;
        }
        mCropRect.set(r);
    }

    // endregion
}
