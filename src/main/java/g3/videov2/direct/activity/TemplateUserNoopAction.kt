/*
 * Parameterless callback that does nothing when invoked.
 */
package g3.videov2.direct.activity

object TemplateUserNoopAction : () -> Unit {
    override fun invoke() = Unit
}
