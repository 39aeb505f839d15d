/*
 * Crop listener that adds a skip action to the inherited apply and close callbacks.
 */
package g3.module.cropmagic.ui.listener

interface ICropCartoonListenner : ICropListenner {
    fun onSkipClick()
}
