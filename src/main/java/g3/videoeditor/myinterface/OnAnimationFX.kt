/*
 * Four callbacks, each passed a UtilAnimationFX, for an animation's start, update, PxPy update and
 * finish.
 */
package g3.videoeditor.myinterface

import g3.videoeditor.util.UtilAnimationFX

interface OnAnimationFX {
    fun onFinishAnimation(utilAnimationFX: UtilAnimationFX)

    fun onStartAnimation(utilAnimationFX: UtilAnimationFX)

    fun onUpdateAnimation(utilAnimationFX: UtilAnimationFX)

    fun onUpdatePxPyAnimation(utilAnimationFX: UtilAnimationFX)
}
