/*
 * Acts as a callback taking one Int, which it ignores, doing nothing.
 */
package g3.version2

internal object CustomTimelineVideoCompanionOnWidthLayoutContainerListPhotoChange1: Function1<Int, Unit> {
    override fun invoke(p1: Int) = Unit
}
