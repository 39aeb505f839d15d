/*
 * Empty open base class that only keeps the editor activity for subclasses.
 */
package g3.version2.photos

import g3.videoeditor.activity.MainEditorActivity

open class ItemVideoOld(open val mainEditorActivity: MainEditorActivity) {

}
