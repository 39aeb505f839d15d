/*
 * Open base holding an optional LoadingAndTryNow that subclasses can share.
 */
package g3.videoeditor.activity.support

open class ManagerUI{
    var loadingAndTryNow : LoadingAndTryNow? = null
}
