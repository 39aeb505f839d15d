/*
 * After a scroll, recomputes the selected item's start and end frame indexes from its horizontal
 * offset, then refreshes the maximum width.
 */
package g3.version2.other

import android.os.Handler
import android.os.Looper

internal class ItemIsSelectedScrollCallback(private val manager: ManagerCustomViewItemInTimeLine) :
    () -> Unit {

    override fun invoke() {
        // A key with no entry yields null, and the let block then skips all work.
        val customViewItem = manager.hashMap[manager.idHashMapSelected]
        customViewItem?.let { item ->

            item.updateIndexFrameStartEnd(
                item.viewRoot!!.translationX
            )


            // The width refresh runs 10 ms later on the main thread.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    manager.onCallBackForGetMaxWidth()
                }, 10
            )
        }
    }
}
