/*
 * Callback that only runs the dismiss action it was built with.
 */
package g3.videov2.direct.activity

class DirectUiHomeActivityShowAdsOpen1(
    private val dismiss: () -> Unit
) : () -> Unit {

    override fun invoke() {
        dismiss.invoke()
    }
}
