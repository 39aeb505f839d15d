/*
 * Handles a loaded OverlayModel by delivering it when the shared flag is true, then storing it in
 * Hawk under the apiFactory overlay url.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class LibraryOverlayLoadSuccess(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (OverlayModel) -> Unit,
    private val apiFactory: APIFactory,
    private val keyCount: String
) :
    Function1<OverlayModel, Unit> {
    override fun invoke(result: OverlayModel) {
        if (isCancelCallback.element) {
            onLoadDataSuccess(result)
        }
        Hawk.put(apiFactory.urlOverlayLibrary, result)
        // The value under keyCount is reset to 0 after the model is cached.
        Hawk.put(keyCount, 0)
    }
}
