/*
 * Hosts a crop view inside a fragment: it picks a layout by preset, passes images and options to
 * the view, and hands finished crops to a listener. The constructor stores the host view and
 * preset and registers the host as the crop listener. onCreateView inflates the layout and finds
 * the crop view. onViewCreated then wires the callbacks, reports the view's current options back
 * to the host, and applies any bitmap given earlier. Until onCreateView has run, the other setters
 * do nothing, because each one checks for a missing crop view.
 */
package g3.module.cropmagic.ui.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.libs.crop.CropImage;
import com.libs.crop.CropImageView;

import g3.module.cropmagic.R;
import g3.module.cropmagic.ui.CropImageViewOptions;
import g3.module.cropmagic.ui.CropPreset;
import g3.module.cropmagic.ui.OnCropListener;

public final class CropFragment extends Fragment implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnGetCroppedImageCompleteListener {

    private OnCropListener iCrop;
    private CropMagicView cropMagicView;
    private CropImageView mCropImageView;
    private CropPreset mDemoPreset;
    private Bitmap mBitmap;

    /**
     * With this constructor the preset, host and listener stay null, so onCreateView falls back to
     * the rectangle layout and no options or crop results reach a host.
     */
    public CropFragment() {
    }

    public CropFragment(CropMagicView cropMagicView, CropPreset mDemoPreset) {
        this.cropMagicView = cropMagicView;
        this.mDemoPreset = mDemoPreset;
        setiCrop(cropMagicView);
    }




    //region: Editing
    private void updateCurrentCropViewOptions() {
        // Takes a snapshot of the view's live settings so the host sees what the inflated layout
        // set up. It runs from onViewCreated, after the callbacks are wired, and is skipped when
        // there is no host.
        CropImageViewOptions options = new CropImageViewOptions();
        options.scaleType = mCropImageView.getScaleType();
        options.cropShape = mCropImageView.getCropShape();
        options.guidelines = mCropImageView.getGuidelines();
        options.aspectRatio = mCropImageView.getAspectRatio();
        options.fixAspectRatio = mCropImageView.isFixAspectRatio();
        options.showCropOverlay = mCropImageView.isShowCropOverlay();
        options.showProgressBar = mCropImageView.isShowProgressBar();
        options.autoZoomEnabled = mCropImageView.isAutoZoomEnabled();
        options.maxZoomLevel = mCropImageView.getMaxZoom();

        if (cropMagicView != null) {
            cropMagicView.setCurrentOptions(options);
        }
    }


    /*
     * Set Image
     * */
    public void setImageBitmap(Bitmap bitmap) {
        // The bitmap is kept even when the view does not exist yet, so onViewCreated can apply it
        // later.
        mBitmap = bitmap;
        if (mCropImageView == null) return;
        // The progress bar is hidden because a bitmap is shown at once, unlike the asynchronous
        // URI load below.
        mCropImageView.setShowProgressBar(false);
        mCropImageView.setImageBitmap(bitmap);
    }


    public void setImageUri(Uri uri) {
        if (mCropImageView == null) return;
        // Loads in the background; the result or error arrives in onSetImageUriComplete.
        mCropImageView.setImageUriAsync(uri);
    }


    public CropImageView getCropView() {
        return mCropImageView;
    }

    public OnCropListener getiCrop() {
        return iCrop;
    }

    public void setiCrop(OnCropListener iCrop) {
        this.iCrop = iCrop;
    }

    /*
     * Set State
     * */
    public void setInitialCropRect() {
        if (mCropImageView == null) return;
        // Uses fixed coordinates whatever the size of the loaded image.
        mCropImageView.setCropRect(new Rect(100, 300, 500, 1200));
    }

    public void setInitialCropRect(Bitmap bitmap) {
        if (mCropImageView == null) return;
        // Selects the whole bitmap: for example, an 800x600 bitmap gives Rect(0, 0, 800, 600). A
        // null bitmap leaves the current crop rectangle unchanged.
        Rect rect = bitmap != null ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : null;
        if (rect != null)
            mCropImageView.setCropRect(rect);
    }

    public void resetCropRect() {
        if (mCropImageView == null) return;
        mCropImageView.resetCropRect();
    }

    public void setCropImageViewOptions(CropImageViewOptions options) {
        if (mCropImageView == null) return;
        // options must not be null, and neither may its aspectRatio pair, whose first and second
        // values are passed as the two sides of the ratio.
        mCropImageView.setScaleType(options.scaleType);
        mCropImageView.setCropShape(options.cropShape);
        mCropImageView.setGuidelines(options.guidelines);
        mCropImageView.setAspectRatio(options.aspectRatio.first, options.aspectRatio.second);
        mCropImageView.setFixedAspectRatio(options.fixAspectRatio);
        mCropImageView.setShowCropOverlay(options.showCropOverlay);
        mCropImageView.setShowProgressBar(options.showProgressBar);
        mCropImageView.setAutoZoomEnabled(options.autoZoomEnabled);
        mCropImageView.setMaxZoom(options.maxZoomLevel);
    }

    //endregion: Editing
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears both callbacks so the view stops calling into a fragment that is no longer
        // attached.
        if (mCropImageView != null) {
            mCropImageView.setOnSetImageUriCompleteListener(null);
            mCropImageView.setOnGetCroppedImageCompleteListener(null);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;

        // initialize layout depending on which preset we are
        if (mDemoPreset != null) {
            // CUSTOM and a null preset both use the rectangle layout; any other value with no case
            // here throws.
            switch (mDemoPreset) {
                case RECT:
                    v = inflater.inflate(R.layout.fragment_main_rect_magic, container, false);
                    break;
                case CIRCULAR:
                    v = inflater.inflate(R.layout.fragment_main_oval_magic, container, false);
                    break;
                case CUSTOMIZED_OVERLAY:
                    v = inflater.inflate(R.layout.fragment_main_customized_magic, container, false);
                    break;
                case MIN_MAX_OVERRIDE:
                    v = inflater.inflate(R.layout.fragment_main_min_max_magic, container, false);
                    break;
                case SCALE_CENTER_INSIDE:
                    v = inflater.inflate(R.layout.fragment_main_scale_center_magic, container, false);
                    break;
                case CUSTOM:
                    v = inflater.inflate(R.layout.fragment_main_rect_magic, container, false);
                    break;
                default:
                    throw new IllegalStateException("Unknown preset: " + mDemoPreset);
            }
        } else {
            v = inflater.inflate(R.layout.fragment_main_rect_magic, container, false);
        }

        // If the inflated layout has no cropImageView, this stays null and every setter silently
        // does nothing.
        mCropImageView = (CropImageView) v.findViewById(R.id.cropImageView);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mCropImageView != null) {
            mCropImageView.setOnSetImageUriCompleteListener(this);
            mCropImageView.setOnGetCroppedImageCompleteListener(this);
            updateCurrentCropViewOptions();
        }
        // Applies a bitmap that was set before the view existed; setImageBitmap stores the same
        // bitmap again.
        if (mBitmap != null) { setImageBitmap(mBitmap);}
    }


    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // Failures are only logged; a successful load needs no further work here.
        if (error != null) {
            Log.e("AIC", "Failed to downloadFrameFromURL image by URI error = " + error);
        }
    }

    //region: OnGetCroppedImageCompleteListener
    @Override
    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
        if (error == null) {
            if (iCrop != null) {
                // For an oval crop shape, the bitmap goes through CropImage.toOvalBitmap before
                // delivery. With no listener set, the result is dropped.
                iCrop.OnCropComplete(mCropImageView.getCropShape() == CropImageView.CropShape.OVAL ? CropImage.toOvalBitmap(bitmap) : bitmap);
            }
        } else {
            // On error the listener is not called.
            Log.e("AIC", "Failed to crop image error + " + error);
        }
    }

}
