package lib.mylibutils

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

/**
 * Press feedback for buttons: the view shrinks (or fades) while pressed and springs back on
 * release; a release inside the view is a click and reaches the listener. The "NotOther" forms
 * ignore touches on any other view while one view is held down.
 */
class UtilLibAnimKotlin {
    companion object {
        private const val SCALE_PRESSED = 0.9f
        private const val ALPHA_PRESSED = 0.5f
        private const val DURATION = 100L

        /** The view held down by a "NotOther" touch, if any. */
        private var viewTouching: View? = null

        @JvmStatic
        fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) {
            setTouch(view, listener, true, true)
        }

        @JvmStatic
        fun setOnCustomTouchViewAlphaNotOther(view: View, listener: OnCustomClickListener) {
            setTouch(view, listener, false, true)
        }

        /** Extension form of [setOnCustomTouchViewScaleNotOther]. */
        @JvmName("setOnCustomTouchViewScaleNotOtherOn")
        fun View.setOnCustomTouchViewScaleNotOther(listener: OnCustomClickListener) {
            setTouch(this, listener, true, true)
        }

        /** Extension form of [setOnCustomTouchViewAlphaNotOther]. */
        @JvmName("setOnCustomTouchViewAlphaNotOtherOn")
        fun View.setOnCustomTouchViewAlphaNotOther(listener: OnCustomClickListener) {
            setTouch(this, listener, false, true)
        }

        @JvmStatic
        fun setOnCustomTouchViewScale(view: View, listener: OnCustomClickListener) {
            setTouch(view, listener, true, false)
        }

        @SuppressLint("ClickableViewAccessibility")
        private fun setTouch(view: View, listener: OnCustomClickListener, scale: Boolean, notOther: Boolean) {
            var lastUp: MotionEvent? = null
            view.setOnTouchListener { v, event ->
                // A held view that has left the screen no longer holds the others back.
                if (viewTouching?.isAttachedToWindow == false) viewTouching = null
                if (notOther && viewTouching != null && viewTouching !== v) {
                    return@setOnTouchListener false
                }
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (notOther) viewTouching = v
                        pressed(v, scale, true)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (!isInside(v, event)) pressed(v, scale, false)
                    }
                    MotionEvent.ACTION_UP -> {
                        pressed(v, scale, false)
                        if (notOther) viewTouching = null
                        if (isInside(v, event)) {
                            lastUp = MotionEvent.obtain(event)
                            v.performClick()
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        pressed(v, scale, false)
                        if (notOther) viewTouching = null
                    }
                }
                true
            }
            // A click that comes without a touch (keyboard, accessibility) is handed on as well.
            view.setOnClickListener { v ->
                val event = lastUp ?: SystemClock.uptimeMillis().let {
                    MotionEvent.obtain(it, it, MotionEvent.ACTION_UP, v.width / 2f, v.height / 2f, 0)
                }
                lastUp = null
                listener.OnCustomClick(v, event)
            }
        }

        private fun isInside(v: View, event: MotionEvent): Boolean =
            event.x >= 0 && event.y >= 0 && event.x <= v.width && event.y <= v.height

        private fun pressed(v: View, scale: Boolean, down: Boolean) {
            val animator = v.animate().setDuration(DURATION)
            if (scale) {
                val s = if (down) SCALE_PRESSED else 1f
                animator.scaleX(s).scaleY(s)
            } else {
                animator.alpha(if (down) ALPHA_PRESSED else 1f)
            }
            animator.start()
        }
    }
}
