/*
 * No-op callback for places that need a () -> Unit but should do nothing.
 */
package g3.version2.music

internal object EmptyAddAudioOfVideo : () -> Unit {

    override fun invoke() {}
}
