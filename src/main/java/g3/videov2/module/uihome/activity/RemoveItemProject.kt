/*
 * Calls removeProject for each key queued for deletion, passing true only for the last key, and
 * with an empty queue it calls none. The UI thread then hides loading and the delete layout.
 */
package g3.videov2.module.uihome.activity

fun removeItemProject(activity: UiHomeActivity) {
    for (i in activity.allProjectView!!.mListVideoDelete.indices) {
        if (i == activity.allProjectView!!.mListVideoDelete.size - 1) {
            val key: String = activity.allProjectView!!.mListVideoDelete.get(i).key
            activity.removeProject(key, true)
        } else {
            val key: String = activity.allProjectView!!.mListVideoDelete.get(i).key
            activity.removeProject(key, false)
        }
    }

    activity.runOnUiThread {
        activity.showLoading(false)
        activity.hideLayoutDelete()
        activity.allProjectView?.onBackView(EmptyBackAction)
    }
}
