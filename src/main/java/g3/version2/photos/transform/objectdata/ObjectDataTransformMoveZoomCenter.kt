/*
 * Prepares a transform that only holds an anti-aliased paint; the sticker init also gives it a new
 * empty path before creating the paint.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Paint
import android.graphics.Path

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.videoeditor.sticker.ItemSticker

class ObjectDataTransformMoveZoomCenter: BaseObjectTransformPhoto() {
    var paint: Paint? = null

    private fun createPaint() {
        paint = Paint()
        paint!!.isAntiAlias = true
    }

    override fun init(itemPhoto: ItemPhoto) {
        createPaint()
    }

    override fun init(itemSticker: ItemSticker?) {
        setPath(Path())
        createPaint()
    }
}
