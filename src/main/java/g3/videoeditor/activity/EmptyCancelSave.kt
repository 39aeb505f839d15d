/*
 * A do-nothing callback, handed to setResolution when saving is cancelled.
 */
package g3.videoeditor.activity

object EmptyCancelSave: () -> Unit {
    override fun invoke() {

    }
}
