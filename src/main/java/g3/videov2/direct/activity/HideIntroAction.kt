package g3.videov2.direct.activity

/**
 * Passes the call on so the activity hides its intro.
 */
class HideIntroAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        activity.hideIntro()
    }
}
