/*
 * Effects controller for body effects, adding nothing to ControllerEffects.
 */
package g3.version2.effects

import g3.videoeditor.activity.MainEditorActivity

class ControllerBodyEffects(mainEditorActivity: MainEditorActivity) :
    ControllerEffects(mainEditorActivity) {

}
