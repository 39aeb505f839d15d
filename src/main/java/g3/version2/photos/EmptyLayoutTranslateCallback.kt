/*
 * No-argument callback object whose invoke does nothing when called.
 */
package g3.version2.photos

internal object EmptyLayoutTranslateCallback : () -> Unit {

    override fun invoke() {

    }
}
