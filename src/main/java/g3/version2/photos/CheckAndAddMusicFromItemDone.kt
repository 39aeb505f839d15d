/*
 * Supplies a no-argument callback object whose invocation does nothing.
 */
package g3.version2.photos

internal object CheckAndAddMusicFromItemDone : () -> Unit {
    override fun invoke() {
    }
}
