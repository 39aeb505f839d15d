/*
 * Handles a loaded LibraryMusicModel for effect music by delivering it only when the shared flag
 * is true, then always caching it in Hawk under url.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class LibraryEffectMusicLoadSuccess(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (LibraryMusicModel) -> Unit,
    private val url: String,
    private val keyCount: String
) :
    Function1<LibraryMusicModel, Unit> {
    override fun invoke(result: LibraryMusicModel) {
        if (isCancelCallback.element) {
            onLoadDataSuccess(result)
        }
        Hawk.put(url, result)
        // Each success sets the value under keyCount back to 0.
        Hawk.put(keyCount, 0)
    }
}
