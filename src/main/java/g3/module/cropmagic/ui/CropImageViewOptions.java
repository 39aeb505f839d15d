/*
 * A mutable holder of public fields with starting values: fit-center scaling, rectangle shape,
 * guidelines on touch, ratio 1:1 not fixed, overlay and progress bar shown, auto zoom up to level
 * 4.
 */
package g3.module.cropmagic.ui;

import android.util.Pair;
import android.widget.ImageView;

import com.libs.crop.CropImageView;

/**
 * The settings of a CropImageView, carried between CropMagicView and its CropFragment.
 */
public class CropImageViewOptions {
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
    public boolean fixAspectRatio;
    public boolean showCropOverlay = true;
    public boolean showProgressBar = true;
    public boolean autoZoomEnabled = true;
    public int maxZoomLevel = 4;
}
