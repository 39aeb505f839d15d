/*
 * Callback that reloads the activity's project list only when refresh is true, and otherwise does
 * nothing.
 */
package g3.videov2.direct.activity

class DirectUiHomeActivityRemoveProject1(
    private val refresh: Boolean,
    private val activity: DirectUiHomeActivity
) : () -> Unit {

    override fun invoke() {
        if (refresh)
            activity.getListProject()
    }
}
