/*
 * Reports every horizontal scroll change immediately, and reports a scroll end once no further
 * change has arrived for 500 ms. Each change cancels the pending end callback and posts a new one
 * on the main looper. Either `lateinit` callback may be left unset, in which case it is skipped.
 */
package g3.videoeditor.customView

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HorizontalScrollView(
    context, attrs, defStyleAttr
) {
    lateinit var onScrollChange : ((newAxis: Int, oldAxis: Int) -> Unit)
    lateinit var onScrollEndChange : ((newAxis: Int, oldAxis: Int) -> Unit)


    private var myHandler = Handler(Looper.getMainLooper())
    var workRunnable: Runnable? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        if(::onScrollChange.isInitialized){
            // Only horizontal positions are passed on; the vertical values are dropped.
            onScrollChange.invoke(l, oldl)
        }

        // report the scroll end only once scrolling has paused for 500 ms
        if (workRunnable != null) {
            myHandler?.removeCallbacks(workRunnable!!)
        }
        // The runnable captures this step's `l` and `oldl`. For example, scrolling 100→120→130 and
        // then stopping calls `onScrollEndChange(130, 120)` after 500 ms.
        workRunnable = Runnable {
            if(::onScrollEndChange.isInitialized){
                onScrollEndChange.invoke(l, oldl)
            }

        }
        myHandler?.postDelayed(workRunnable!!, 500)


    }
}
