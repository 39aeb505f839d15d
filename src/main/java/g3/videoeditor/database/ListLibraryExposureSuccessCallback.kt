/*
 * Success handler for library exposure data. It forwards the model while the shared flag is true,
 * and always caches it under the URL.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class ListLibraryExposureSuccessCallback(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (ExposureModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : (ExposureModel) -> Unit {
    override fun invoke(model: ExposureModel) {
        if (isCancelCallback.element) {
            onLoadDataSuccess.invoke(model)
        }
        Hawk.put(url, model)
        // Writing 0 under the count key follows every successful response.
        Hawk.put(keyCount, 0)
    }
}
