/*
 * Callback that receives a remote config string from MyFirebase, or a failure signal.
 */
package lib.myfirebase

interface OnFetch {
    fun OnSuccess(data: String)
    fun OnFail()
}
