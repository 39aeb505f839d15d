/*
 * Shared empty callback object; its invoke body is intentionally blank.
 */
package g3.videoeditor.activity

object EmptyPlayPreviewClick: () -> Unit {
    override fun invoke() {

    }
}
