/*
 * One callback that delivers a mask bitmap and a rect, either of which may be null.
 */
package g3.videoeditor.myinterface

import android.graphics.Bitmap
import android.graphics.Rect

interface OnCSPath {
    fun onCutoutDone(bitmapMask: Bitmap?, rect: Rect?)
}
