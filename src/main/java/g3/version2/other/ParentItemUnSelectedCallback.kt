/*
 * A handler for a parent item being unselected that does nothing; the key passed in is ignored.
 */
package g3.version2.other

internal object ParentItemUnSelectedCallback : (Long) -> Unit {
    override fun invoke(keyInHasMap: Long) {

    }
}
