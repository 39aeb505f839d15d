/*
 * Shows the music layout, passing the no-op EmptyShowLayoutOnResult callback.
 */
package g3.version2.music

internal class ShowLayoutOnResult(
    private val music: ManagerMusic
) : () -> Unit {

    override fun invoke() {
        music.showLayout(EmptyShowLayoutOnResult)
    }
}
