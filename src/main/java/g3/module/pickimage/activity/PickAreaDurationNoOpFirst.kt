/*
 * A function object that does nothing, passed where a callback is required.
 */
package g3.module.pickimage.activity

internal object PickAreaDurationNoOpFirst : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
