/*
 * Stores a notification count for each button in a bottom function row in Hawk, keyed by KEY plus
 * the view id. init zeroes every child's count; push and reset change a count and then notify the
 * listener if one is set. isShowNotification is true when the count is above zero.
 */
package g3.videoeditor.activity.support

import android.widget.LinearLayout
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ManagerNotificationOnButtonFunction {
    companion object {
        lateinit var OnNotificationChange: () -> Unit
        var listKey = ArrayList<String>()
        const val KEY = "KEY_"
        const val tag = "NotificationOnButton"
        private fun getKey(id: Int): String {
            return KEY + id
        }

        fun init(layoutListButtonFunctionBottom: LinearLayout) {
            // This runs on GlobalScope, so init returns before the zeroing finishes, and a push
            // made in the meantime can be overwritten by a zero.
            GlobalScope.launch {
                listKey.clear()
                layoutListButtonFunctionBottom.let {
                    for (i in 0 until it.childCount) {
                        val childAt = it.getChildAt(i)
                        val key = getKey(childAt.id)
                        listKey.add(key)
                        Hawk.put(key, 0)
                    }
                }
            }
        }

        fun isShowNotification(id: Int): Boolean {
            val key = getKey(id)
            return Hawk.get(key, 0) > 0
        }

        fun push(id: Int) {
            val key = getKey(id)
            Hawk.put(key, 1)
            // The isInitialized check lets pushes happen before any listener is assigned without
            // throwing.
            if (::OnNotificationChange.isInitialized) OnNotificationChange.invoke()
        }

        fun push(number: Int, id: Int) {
            val key = getKey(id)
            val currentNumber: Int = Hawk.get(key, 0)
            // Adds to the stored count, so 2 plus 3 gives 5, whereas the single-argument push
            // always sets it to 1.
            Hawk.put(key, currentNumber + number)
            if (::OnNotificationChange.isInitialized) OnNotificationChange.invoke()
        }

        fun reset(id: Int) {
            val key = getKey(id)
            Hawk.put(key, 0)
            if (::OnNotificationChange.isInitialized) OnNotificationChange.invoke()
        }
    }
}
