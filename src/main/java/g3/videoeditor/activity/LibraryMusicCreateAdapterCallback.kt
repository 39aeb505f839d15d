/*
 * Function object taking an Int and a Boolean whose invoke ignores both and does nothing.
 */
package g3.videoeditor.activity

internal object LibraryMusicCreateAdapterCallback : (Int, Boolean) -> Unit {

    override fun invoke(p1: Int, p2: Boolean) {

    }

}
