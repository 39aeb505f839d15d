/*
 * Forwards touch events on this view to one of three controllers, chosen by the mode in `type`.
 * The view registers itself as its own touch listener in init, and callers switch the mode through
 * setTypeTouch using the companion constants. With NONE, an unknown value, or a null controller
 * for the current mode, the event is dropped.
 */
package g3.videoeditor.customView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import g3.version2.photos.ControllerPhotos
import g3.videoeditor.sticker.ControllerSticker

import lib.mylibutils.MyLog

class CustomViewTouch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr), View.OnTouchListener {

    var type = NONE
    var controllerSticker: ControllerSticker? = null
    var controllerTextSticker: ControllerSticker? = null
    private val tag = "CustomViewTouch"
    var controllerPhotos: ControllerPhotos? = null

    val tag_2
        get() = tag

    init {
        setOnTouchListener(this)
    }

    /**
     * Returns true in every case, so this view keeps receiving the rest of each gesture even when
     * no controller handled the event.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        MyLog.d(tag, "onTouch type = " + type)
        if (type == STICKER) {

            if (controllerSticker != null) {
                MyLog.d(tag, "STICKER")
                controllerSticker!!.onTouch(event!!)
            }

        } else if (type == TEXT) {

            if (controllerTextSticker != null) {
                MyLog.d(tag, "TEXT")
                controllerTextSticker!!.onTouch(event!!)
            }

        } else if (type == ITEM_PHOTO) {

            if (controllerPhotos != null) {
                MyLog.d(tag, "ITEM_PHOTO")
                controllerPhotos!!.onTouch(event!!)
            }

        }
        return true
    }

    fun setTypeTouch(type: Int) {
        this.type = type
        MyLog.d(tag, "type = $type")
    }

    companion object {

        const val NONE = 0
        const val TEXT = 1
        const val STICKER = 2
        const val ITEM_PHOTO = 3
    }
}
