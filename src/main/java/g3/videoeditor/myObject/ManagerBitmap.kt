package g3.videoeditor.myObject

import android.graphics.Bitmap

object ManagerBitmap {
     /**
      * Set only through bitmapOrigin, never independently here.
      */
     var bitmapOriginForAdjust: Bitmap? = null
     // Setting the original also keeps a mutable copy for adjustments.
     var bitmapOrigin: Bitmap? = null
        set(value) {
            // Throws if bitmapOrigin is set to null.
            bitmapOriginForAdjust =
                value!!.copy(value.config, true)
            field = value
        }


}
