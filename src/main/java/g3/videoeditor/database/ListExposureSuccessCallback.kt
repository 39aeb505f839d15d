/*
 * Success handler for exposure data. It delivers the model only while the shared flag is true,
 * then caches it by URL.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class ListExposureSuccessCallback(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (ExposureModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : (ExposureModel) -> Unit {
    override fun invoke(model: ExposureModel) {
        if (isCancelCallback.element) {
            onLoadDataSuccess.invoke(model)
        }
        // Caching happens whatever the flag says. The count key is then set to 0.
        Hawk.put(url, model)
        Hawk.put(keyCount, 0)
    }
}
