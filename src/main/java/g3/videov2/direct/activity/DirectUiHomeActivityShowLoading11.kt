/*
 * Shared stateless callback whose invoke does nothing, used where some action must be passed.
 */
package g3.videov2.direct.activity

object DirectUiHomeActivityShowLoading11 : () -> Unit {

    override fun invoke() {
    }
}
