/*
 * Success handler for music data. It delivers the model while the shared flag is true, then caches
 * it under the factory's music URL.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class ListMusicSuccessCallback(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (MusicModel) -> Unit,
    private val factory: APIFactory,
    private val keyCount: String
) : (MusicModel) -> Unit {
    override fun invoke(model: MusicModel) {
        if (isCancelCallback.element) {
            onLoadDataSuccess.invoke(model)
        }
        // factory.urlMusic is read when the response arrives, not when this callback is built.
        Hawk.put(factory.urlMusic, model)
        Hawk.put(keyCount, 0)
    }
}
