package g3.version2.effects

import g3.videoeditor.activity.MainEditorActivity

/**
 * Quản lý các hiệu ứng video
 */
class ControllerVideoEffects(mainEditorActivity: MainEditorActivity) : ControllerEffects(mainEditorActivity)
