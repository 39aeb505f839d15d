/*
 * Handles a loaded FrameModel by delivering it to the callback when the shared flag is true, and
 * always caching it in Hawk under the url.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class FrameLoadSuccess(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (FrameModel) -> Unit,
    private val url: String,
    private val keyCount: String
) :
    Function1<FrameModel, Unit> {
    override fun invoke(result: FrameModel) {
        if (isCancelCallback.element) {
            onLoadDataSuccess(result)
        }
        Hawk.put(url, result)
        // The count under keyCount goes back to 0 on each success.
        Hawk.put(keyCount, 0)
    }
}
