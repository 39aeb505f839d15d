/*
 * Acts as a no-argument callback whose invoke does nothing and returns Unit.
 */
package g3.version2

internal object CustomTimelineVideoInit1: Function0<Unit> {
    override fun invoke() = Unit
}
