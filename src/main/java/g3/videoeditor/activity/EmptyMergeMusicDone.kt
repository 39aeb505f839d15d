/*
 * Singleton no-op callback; invoking it has no effect at all.
 */
package g3.videoeditor.activity

object EmptyMergeMusicDone: () -> Unit {
    override fun invoke() {

    }
}
