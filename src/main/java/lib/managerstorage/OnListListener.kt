/*
 * Callback that delivers either a list of strings or a failure with no payload.
 */
package lib.managerstorage

interface OnListListener {
    fun OnSuccessListener(list : java.util.ArrayList<String>)
    fun OnFailListener()
}
