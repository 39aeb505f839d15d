/*
 * Empty callback object; invoking it performs no work and returns.
 */
package g3.videoeditor.activity

object EmptyShowLoading: () -> Unit {
    override fun invoke() {

    }
}
