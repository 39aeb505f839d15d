/*
 * Wraps a single nullable Bitmap that callers may set or clear later.
 */
package g3.videov2.module.toolsvideo.entities

import android.graphics.Bitmap

class SnapVideoModel() {
  var bitmap: Bitmap? = null
}
