/*
 * Success handler for preset data. It passes the model on while the shared flag is true, then
 * stores it under the URL.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class ListPresetSuccessCallback(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (PresetModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : (PresetModel) -> Unit {
    override fun invoke(model: PresetModel) {
        if (isCancelCallback.element) {
            onLoadDataSuccess.invoke(model)
        }
        Hawk.put(url, model)
        // The count key is set to 0 after the cache write.
        Hawk.put(keyCount, 0)
    }
}
