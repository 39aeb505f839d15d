/*
 * Root of a saved project, serialized as one tree: duration, last-update time, key, name and
 * resolution values, plus a nested object for each layer (settings, frames, effects, stickers,
 * text, music, editor photos), templates and theme. Every field has a non-null default.
 */
package g3.version2.saveproject.objectData

import com.google.gson.annotations.Expose
import g3.module.pickimage.entities.ListTemplateModel
import g3.version2.themes.entities.ThemesDataSaveProject

class VideoData {
    @Expose
    var durationVideo = 0

    @Expose
    var timeLastUpdate = 0L

    @Expose
    var keyProjectCurrent = ""

    @Expose
    var setting = SettingData()

    @Expose
    var frame = FramesData()

    @Expose
    var videoEffect = VideoEffectData()

    @Expose
    var sticker = StickerData()

    @Expose
    var text = TextData()

    @Expose
    var music = MusicData()

    @Expose
    var editor = EditorData()

    @Expose
    var listTemplateModel = ListTemplateModel()

    @Expose
    var themesDataSaveProject = ThemesDataSaveProject()

    @Expose
    var nameVideo = ""

    @Expose
    var videoResolution = 0

    @Expose
    var currentResolutionPreviewWhenSave = 0
}
