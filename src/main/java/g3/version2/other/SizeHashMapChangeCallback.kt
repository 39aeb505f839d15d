/*
 * A handler for a size change that does nothing; the Int passed in is ignored.
 */
package g3.version2.other

internal object SizeHashMapChangeCallback : (Int) -> Unit {
    override fun invoke(s: Int) {

    }
}
