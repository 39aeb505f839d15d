/*
 * Callback that delivers either a String result or a failure with no details.
 */
package lib.managerstorage

interface OnGetStringFromUrlListener {
    fun OnSuccessListener(str: String)
    fun OnFailListener()
}
