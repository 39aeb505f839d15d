/*
 * Handles themes loaded as EffectData by delivering them only while the shared flag is true, then
 * always caching them in Hawk under url.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import g3.version2.effects.entities.EffectData
import kotlin.jvm.internal.Ref

internal class ThemesLoadSuccess(
    private val isCancelCallback: Ref.BooleanRef,
    private val onLoadDataSuccess: (EffectData) -> Unit,
    private val url: String,
    private val keyCount: String
) :
    Function1<EffectData, Unit> {
    override fun invoke(result: EffectData) {
        if (isCancelCallback.element) {
            onLoadDataSuccess(result)
        }
        Hawk.put(url, result)
        // Each success sets the count under keyCount back to 0.
        Hawk.put(keyCount, 0)
    }
}
