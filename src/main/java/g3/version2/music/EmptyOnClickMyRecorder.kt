/*
 * No-op click callback; invoking it changes nothing and returns immediately.
 */
package g3.version2.music

internal object EmptyOnClickMyRecorder : () -> Unit {

    override fun invoke() {}
}
