/*
 * Two callbacks, each passed an ObjectUtilAnim: one for loop end, one for finish.
 */
package g3.videoeditor.myinterface

import g3.videoeditor.myObject.ObjectUtilAnim

interface ObjectUtilAnimListener {
    fun onFinishLoop(objectUtilAnim: ObjectUtilAnim)
    fun onFinished(objectUtilAnim: ObjectUtilAnim)
}
