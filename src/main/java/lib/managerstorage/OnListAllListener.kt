/*
 * Callback that delivers either an Int item count or a failure.
 */
package lib.managerstorage

interface OnListAllListener {
    fun OnSuccessListener(totalItem: Int)
    fun OnFailListener()
}
