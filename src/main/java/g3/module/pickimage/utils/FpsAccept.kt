package g3.module.pickimage.utils

/**
 * Frame rates the editor can take: up to 60 fps. 0 means the rate is not known yet (the loader
 * gives none, or the track does not say) and is accepted.
 */
object FpsAccept {
    private const val MAX_FPS = 60

    fun isAccept(fps: Int): Boolean {
        return fps in 0..MAX_FPS
    }
}
