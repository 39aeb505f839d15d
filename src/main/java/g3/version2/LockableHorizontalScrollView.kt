/*
 * A horizontal scroll view that lockScroll and unLockScroll can stop from scrolling, and that
 * reports each scroll step plus a delayed scroll-end event. A touch sets isTouch. Each
 * onScrollChanged then reposts one runnable on a main-thread handler after timeDelay ms. So the
 * end callback fires only after scrolling pauses that long, and only if a touch has happened since
 * the last end callback, which clears isTouch.
 */
package g3.version2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class LockableHorizontalScrollView : HorizontalScrollView {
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
       * This is invoked on every touch without an initialization check, so it must be assigned
       * before the view gets any touch.
       */
      lateinit var onTouchEvent:(MotionEvent)->Unit
      val tag = "HScrollView"
      lateinit var onScrollChange:(scrollX:Int,oldScrollX:Int,isTouch:Boolean)->Unit
      lateinit var onScrollEndChange:(scrollX:Int,oldScrollX:Int,isTouch:Boolean)->Unit
      var workRunnable:Runnable? = null
      /**
       * Set by each touch event and reset only when onScrollEndChange runs.
       */
      var isTouch = false
      /**
       * This is the quiet time in ms before a scroll counts as ended. Each new scroll step
       * restarts it.
       */
      var timeDelay = 100L
      private var myHandler: Handler?=Handler(Looper.getMainLooper())
      private var mScrollable = true
      override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
          // While locked, this view never intercepts, so children keep the gesture.
          return mScrollable && super.onInterceptTouchEvent(ev)
      }

      override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
          super.onScrollChanged(l, t, oldl, oldt)
          if(::onScrollChange.isInitialized)
          onScrollChange.invoke(l,oldl,isTouch)
          // Removing the pending runnable debounces the scroll. With timeDelay 100 and steps at 0,
          // 50 and 120 ms, only the runnable posted at 120 ms survives, and it runs at 220 ms.
          if(workRunnable!=null){
              myHandler?.removeCallbacks(workRunnable!!)
          }
          workRunnable= Runnable {
              if(::onScrollEndChange.isInitialized){
                  if(isTouch){
                      // Reports the l and oldl captured by the last step, not where the scroll
                      // began.
                      onScrollEndChange.invoke(l,oldl,isTouch)
                      isTouch = false
                  }
              }

          }
          myHandler!!.postDelayed(workRunnable!!,timeDelay)

      }
      override fun onTouchEvent(event: MotionEvent): Boolean {
          isTouch = true
          this.onTouchEvent.invoke(event)
          if (event.action == MotionEvent.ACTION_DOWN) {
              if (mScrollable) {
                  return super.onTouchEvent(event)
              }
              // Returning false on ACTION_DOWN while locked turns down the gesture, so its later
              // move events are not sent to this view.
              return false
          }
          return super.onTouchEvent(event)
      }
      fun ismScrollable(): Boolean {
          return mScrollable
      }

      fun lockScroll() {
          mScrollable = false
      }

      fun unLockScroll() {
          mScrollable = true
      }
}
