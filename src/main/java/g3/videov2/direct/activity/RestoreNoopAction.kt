/*
 * Callback that does nothing; onClickRestore passes it first to InApp().init.
 */
package g3.videov2.direct.activity

object RestoreNoopAction : () -> Unit {
    override fun invoke() = Unit
}
