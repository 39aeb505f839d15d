/*
 * Success handler for sticker data. It delivers the model while the shared flag is true, then
 * caches it under the URL.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class ListStickerSuccessCallback(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (StickerModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : (StickerModel) -> Unit {
    override fun invoke(model: StickerModel) {
        if (isCancelCallback.element) {
            onLoadDataSuccess.invoke(model)
        }
        Hawk.put(url, model)
        // The count key is set to 0 only on success; the failure handler leaves it alone.
        Hawk.put(keyCount, 0)
    }
}
