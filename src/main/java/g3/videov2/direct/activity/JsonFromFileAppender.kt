/*
 * Builds text by appending each received chunk to the shared json reference.
 */
package g3.videov2.direct.activity

import kotlin.jvm.internal.Ref

class JsonFromFileAppender(private val json: Ref.ObjectRef<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        json.element = json.element + it
    }
}
