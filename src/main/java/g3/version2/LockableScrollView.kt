/*
 * A vertical scroll view that can be locked in the same way. It publishes its vertical offset
 * through companion fields that all instances share.
 */
package g3.version2

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class LockableScrollView : ScrollView {
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  )

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
  ) : super(context, attrs, defStyleAttr, defStyleRes)

  /**
   * These values are static, so every instance writes them and calls the same listener, and the
   * view that scrolled last sets the value.
   */
  companion object {
    var heightView = -1
    var scrollY = 0
    var onScrollYChangeListener: (y: Int) -> Unit = {}
  }


  var isScrollable = true
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return isScrollable && super.onInterceptTouchEvent(ev)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_DOWN) {
      if (isScrollable) {
        return super.onTouchEvent(event)
      }
      // When locked, returning false on ACTION_DOWN turns down the whole gesture.
      return false
    }
    return super.onTouchEvent(event)
  }


  fun lockScroll() {
    isScrollable = false
  }

  fun unLockScroll() {
    isScrollable = true
  }
  override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
    super.onScrollChanged(l, t, oldl, oldt)
    scrollY  = t
    onScrollYChangeListener.invoke(t)

  }

}
