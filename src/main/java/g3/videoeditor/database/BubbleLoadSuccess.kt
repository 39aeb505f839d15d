/*
 * Handles a loaded BubbleModel by passing it to the caller only while the shared flag is true, and
 * always storing it in Hawk under the url.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class BubbleLoadSuccess(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (BubbleModel) -> Unit,
    private val url: String,
    private val keyCount: String
) :
    Function1<BubbleModel, Unit> {
    override fun invoke(result: BubbleModel) {
        if (isCancelCallback.element) {
            onLoadDataSuccess(result)
        }
        Hawk.put(url, result)
        // Each success resets the counter stored under keyCount to 0.
        Hawk.put(keyCount, 0)
    }
}
