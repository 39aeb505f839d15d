/*
 * Handles a loaded TextStyle by logging its list size, delivering it when the shared flag is true,
 * and caching it in Hawk under a key held in a shared reference.
 */
package g3.videoeditor.database

import android.util.Log
import com.orhanobut.hawk.Hawk
import g3.version2.text.entities.TextStyle
import kotlin.jvm.internal.Ref

internal class LibraryTextStyleLoadSuccess(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (TextStyle) -> Unit,
    private val urlData: Ref.ObjectRef<String>,
    private val keyCount: String
) :
    Function1<TextStyle, Unit> {
    override fun invoke(result: TextStyle) {
        // If listData is null, the !! throws here, before any delivery or caching.
        Log.d("LOC_VP_S", "data, it=" + result.listData!!.size)
        if (isCancelCallback.element) {
            onLoadDataSuccess(result)
        }
        // The key comes from urlData.element at call time, so the key in effect at that moment is
        // the one used.
        Hawk.put(urlData.element, result)
        Hawk.put(keyCount, 0)
    }
}
