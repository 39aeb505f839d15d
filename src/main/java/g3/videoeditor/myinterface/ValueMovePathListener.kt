/*
 * Two callbacks, each passed a ValueMovePath: one for loop end, one for finish.
 */
package g3.videoeditor.myinterface

import g3.videoeditor.myObject.ValueMovePath

interface ValueMovePathListener {
    fun OnFinishLoop(valueMovePath: ValueMovePath)
    fun OnFinished(valueMovePath: ValueMovePath)
}
