/*
 * Two callbacks, each passed a MoveObjectUtilAnim: one for loop end, one for finish.
 */
package g3.videoeditor.myinterface

import g3.videoeditor.myObject.MoveObjectUtilAnim

interface OnMoveObjectUtilAnim {
    fun OnFinishLoop(moveObjectUtilAnim: MoveObjectUtilAnim)
    fun OnFinished(moveObjectUtilAnim: MoveObjectUtilAnim)
}
