/*
 * Handles the apply-for-all action of the transition editor. It passes the current transition data
 * and progress to the timeline's photo controller, then shows a toast and hides the loading view.
 */
package g3.version2.photos.transition

/**
 *
 * Class fire callback khi nhấn nút apply for all
 *
 */
internal class ApplyForAllCallBack(
    private val editorTransition : EditorTransition
) {
    fun invoke () {
        editorTransition.apply {
            // Each link in this chain is nullable, so with no timeline or manager nothing is
            // applied, yet the toast and hide still run.
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyAllTransition(
                itemDataTransitionCurrent,
                getProgress()
            )
            mainEditorActivity.showToastApplyForAll()
            mainEditorActivity.hideLoading()
        }
    }
}
