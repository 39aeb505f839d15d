/*
 * Passes the top-app entry at the clicked position to the home listener, and nothing happens while
 * no listener is set.
 */
package g3.videov2.module.uihome.activity

/** TopApp item click của mTopAppAdapter trong readDataTopApp. */
internal class TopAppItemClickHandler(private val activity: UiHomeActivity) : (Int) -> Unit {
    override fun invoke(pos: Int) {
        val mOnHomeListener = activity.mOnHomeListener
        if (mOnHomeListener != null) {
            mOnHomeListener.onClickTopApp(activity.mListDataTopApp[pos])
        }
    }
}
