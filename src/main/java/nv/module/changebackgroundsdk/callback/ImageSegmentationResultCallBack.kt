package nv.module.changebackgroundsdk.callback

import android.graphics.Bitmap

/** Receives the picture made from a segmentation (the person over the chosen background). */
interface ImageSegmentationResultCallBack {
    fun callResultBitmap(bitmap: Bitmap)
}
