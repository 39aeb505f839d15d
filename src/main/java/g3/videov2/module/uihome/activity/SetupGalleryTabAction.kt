/*
 * Sets the gallery URL and path on the activity before activating the gallery tab.
 */
package g3.videov2.module.uihome.activity

/** Tab Gallery trong onClick. */
internal class SetupGalleryTabAction(private val activity: UiHomeActivity) : () -> Unit {
    override fun invoke() {
        activity.setStringUrlAndPath()
        activity.activeTabGallery()
    }
}
