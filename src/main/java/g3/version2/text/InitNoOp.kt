/*
 * Stateless shared callback that does nothing when invoked.
 */
package g3.version2.text

internal object InitNoOp : () -> Unit {
    override fun invoke() {
        //no -op
    }
}
