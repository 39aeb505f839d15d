/*
 * Parameterless callback that only forwards to the activity's intro-slide-or-rate check.
 */
package g3.videov2.direct.activity

class CheckShowIntroOrRateAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        activity.checkShowIntroSlideOrRate()
    }
}
