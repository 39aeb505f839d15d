/*
 * Success handler for the transition library. It delivers the data to the caller only while the
 * shared flag is set, then caches the data under the URL and writes 0 under the count key.
 */
package g3.videoeditor.database

import android.util.Log
import com.orhanobut.hawk.Hawk
import g3.version2.photos.transition.entities.TransitionsData
import kotlin.jvm.internal.Ref

/**
 * The two Ref holders are shared with the code that builds this callback, which can change them
 * after the request starts. Their current values are read when the response arrives.
 */
internal class LibraryTransitionSuccessCallback(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (TransitionsData) -> Unit,
    private val urlData: Ref.ObjectRef<String>,
    private val keyCount: String
) : (TransitionsData) -> Unit {
    override fun invoke(data: TransitionsData) {
        // If listTrending is null, this throws before any delivery or caching happens.
        val totalTransition = data.listTrending!!.size
        Log.d("LOC_VP_DATA", "size=$totalTransition")
        if (isCancelCallback.element) {
            onLoadDataSuccess.invoke(data)
        }
        // The data is cached even when delivery was skipped.
        Hawk.put(urlData.element, data)
        Hawk.put(keyCount, 0)
    }
}
