/*
 * A callback for a delete success that does nothing when invoked.
 */
package g3.version2.other

internal object DeleteSuccessCallback : () -> Unit {
    override fun invoke() {

    }
}
