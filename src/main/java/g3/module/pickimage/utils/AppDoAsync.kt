package g3.module.pickimage.utils

/**
 * Runs the block on a background thread as soon as it is created.
 */
class AppDoAsync(private val handler: () -> Unit) {
    init {
        Thread { handler() }.start()
    }
}
