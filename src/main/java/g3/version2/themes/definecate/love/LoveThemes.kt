/*
 * Builds a fixed, in-memory catalog of five love-themed presets when constructed and exposes it
 * through listDataThemes. Each private builder fills a new ItemThemeData with a theme type, an
 * ordered list of transitions, for three of them an ordered list of transforms, and one effect
 * entry plus one looping music entry spanning frame 0 to AppConfig.MAX_FRAME. The builders read no
 * shared state, so the order of calls in init alone decides each preset's index in the list.
 */
package g3.version2.themes.definecate.love

import android.app.Activity

import g3.version2.effects.fragment.PageEffectFragment
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.saveproject.itemData.ItemViewData
import g3.version2.themes.definecate.TypeThemeTransitionAndTransform
import g3.version2.themes.definecate.TypeThemes
import g3.version2.themes.entities.ItemThemeData
import g3.version2.themes.entities.ItemThemeTransformData
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.AppConfig

/**
 * Construction needs a live Activity because the folder path below is resolved from it; Kotlin
 * runs property initializers and the init block in declaration order, so that path exists before
 * any preset is built.
 */
class LoveThemes(val activity: Activity) {
    /**
     * Holds the presets in build order, HEART1, HEART2, HEART3, HEART4, HEART5 at indices 0 to 4;
     * it is a public var, so callers can replace or change it after construction.
     */
    var listDataThemes = ArrayList<ItemThemeData>()
    /**
     * Resolved once at construction through PageEffectFragment.createSaveFolderFontDownload with
     * the folder key "FOLDER_EFFECT", and not recomputed afterwards.
     */
    var mPathFolderDownload: String = PageEffectFragment.createSaveFolderFontDownload(activity, "FOLDER_EFFECT")

    /**
     * Replaces the list created at the declaration and appends the five presets; all five have
     * nameEn "Love" and nameVi "Tình yêu", so callers can tell them apart only by typeThemes or by
     * index, not by display name.
     */
    init {
        listDataThemes = ArrayList()
        listDataThemes.add(heart1())
        listDataThemes.add(heart2())
        listDataThemes.add(heart3())
        listDataThemes.add(heart4())
        listDataThemes.add(heart5())
    }

    /**
     * Three heart masks and four transforms, with the "video effect heart.m4v" effect and Love.mp3
     * music; it is the only preset whose effect and music entries use keyInHasMap 0L.
     */
    private fun heart1(): ItemThemeData {
        val item = ItemThemeData()
        item.nameEn = "Love"
        item.nameVi = "Tình yêu"
        item.typeThemes = TypeThemes.HEART1
        // The transition mode is SEQUENCE and the masks are appended as HEART, HEART1, HEART2;
        // each one is a new ItemDataTransition, so no transition object is shared between presets,
        // and the calls rely on ItemThemeData creating its lists non-null.
        item.typeThemeTransition = TypeThemeTransitionAndTransform.SEQUENCE
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.MASK(TypeTransitionMask.HEART)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.MASK(TypeTransitionMask.HEART1)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.MASK(TypeTransitionMask.HEART2)
        })
        // The same four centered transforms, zoom in, move down, move up, zoom out, are appended
        // in this order here, in heart2 and in heart4; heart3 and heart5 set neither the transform
        // mode nor the list, leaving whatever ItemThemeData holds by itself.
        item.typeThemeTransform = TypeThemeTransitionAndTransform.SEQUENCE
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.ZOOM_IN_CENTER
            }
        )
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.MOVE_DOWN_CENTER
            }
        )
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.MOVE_UP_CENTER
            }
        )
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.ZOOM_OUT_CENTER
            }
        )
        // One effect entry per preset, titled "Love" with folderEffect "Love" and keyEffect
        // "SERVER"; across the five presets only keyInHasMap and uriInTheme vary among these
        // fields.
        val itemEffectData = ItemEffectData().apply {
            // The effect and music entries of one preset always share keyInHasMap; here both are
            // 0L, while heart2 to heart5 all use 1L, so keys repeat across presets.
            keyInHasMap = 0L
            fromTheme = true
            title = "Love"
            keyEffect = "SERVER"
            positionInAdapter = 12
            // Must follow the positionInAdapter assignment, because the apply block reads
            // positionInAdapter as it stands at this line; with 12 it gives 13 in every preset.
            positionInListData = positionInAdapter + 1
            folderEffect = "Love"
            startIndexFrame = 0
            // The effect covers frames 0 through AppConfig.MAX_FRAME, the same range as the music
            // entry below.
            endIndexFrame = AppConfig.MAX_FRAME
            uriInTheme = "video effect heart.m4v"
            pathFolderEffect = ""
        }
        item.listItemEffectData.add(itemEffectData)

        // One music entry per preset, looping over the full frame range; nameMp3 and
        // linkDownloadMp3 carry the same file name in every preset, here Love.mp3.
        val itemMusicData = ItemViewData().apply {
            keyInHasMap = 0L
            fromTheme = true
            nameMp3 = "Love.mp3"
            linkDownloadMp3 = "Love.mp3"
            pathSaveFile = ""
            startIndexFrame = 0
            endIndexFrame = AppConfig.MAX_FRAME
            loop = true
        }
        item.listItemMusicData.add(itemMusicData)

        return item
    }

    /**
     * Same transforms and heart effect video as heart1, but five transitions and Love2.mp3 music,
     * with keyInHasMap 1L.
     */
    private fun heart2(): ItemThemeData {
        val item = ItemThemeData()
        item.nameEn = "Love"
        item.nameVi = "Tình yêu"
        item.typeThemes = TypeThemes.HEART2
        item.typeThemeTransition = TypeThemeTransitionAndTransform.SEQUENCE
        // Masks and camera pulls alternate: HEART, pull in, HEART1, pull out, HEART2; heart5
        // appends exactly this sequence too.
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.MASK(TypeTransitionMask.HEART)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.CAMERA(TypeTransitionCamera.CAMERA_PULL_IN)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.MASK(TypeTransitionMask.HEART1)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.CAMERA(TypeTransitionCamera.CAMERA_PULL_OUT)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.MASK(TypeTransitionMask.HEART2)
        })
        item.typeThemeTransform = TypeThemeTransitionAndTransform.SEQUENCE
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.ZOOM_IN_CENTER
            }
        )
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.MOVE_DOWN_CENTER
            }
        )
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.MOVE_UP_CENTER
            }
        )
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.ZOOM_OUT_CENTER
            }
        )
        val itemEffectData = ItemEffectData().apply {
            keyInHasMap = 1L
            fromTheme = true
            title = "Love"
            keyEffect = "SERVER"
            positionInAdapter = 12
            positionInListData = positionInAdapter + 1
            folderEffect = "Love"
            startIndexFrame = 0
            endIndexFrame = AppConfig.MAX_FRAME
            uriInTheme = "video effect heart.m4v"
            pathFolderEffect = ""
        }
        item.listItemEffectData.add(itemEffectData)

        val itemMusicData = ItemViewData().apply {
            keyInHasMap = 1L
            fromTheme = true
            nameMp3 = "Love2.mp3"
            linkDownloadMp3 = "Love2.mp3"
            pathSaveFile = ""
            startIndexFrame = 0
            endIndexFrame = AppConfig.MAX_FRAME
            loop = true
        }
        item.listItemMusicData.add(itemMusicData)

        return item
    }


    /**
     * Two stretch effects followed by two camera pulls, then the VideoEffect.m4v effect and
     * Music.mp3; it sets no transform mode and adds no transforms.
     */
    private fun heart3(): ItemThemeData {
        val item = ItemThemeData()
        item.nameEn = "Love"
        item.nameVi = "Tình yêu"
        item.typeThemes = TypeThemes.HEART3
        item.typeThemeTransition = TypeThemeTransitionAndTransform.SEQUENCE
        item.listTransition.add(ItemDataTransition().apply {
            // STRETCH_LEFT precedes STRETCH_RIGHT, and both come before CAMERA_PULL_IN and
            // CAMERA_PULL_OUT in the list.
            typeTransition = TypeTransition.EFFECT(TypeTransitionEffect.STRETCH_LEFT)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.EFFECT(TypeTransitionEffect.STRETCH_RIGHT)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.CAMERA(TypeTransitionCamera.CAMERA_PULL_IN)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.CAMERA(TypeTransitionCamera.CAMERA_PULL_OUT)
        })

        val itemEffectData = ItemEffectData().apply {
            keyInHasMap = 1L
            fromTheme = true
            title = "Love"
            keyEffect = "SERVER"
            positionInAdapter = 12
            positionInListData = positionInAdapter + 1
            folderEffect = "Love"
            startIndexFrame = 0
            endIndexFrame = AppConfig.MAX_FRAME
            // heart3, heart4 and heart5 all point at VideoEffect.m4v and Music.mp3, so their
            // effect and music entries match field for field.
            uriInTheme = "VideoEffect.m4v"
            pathFolderEffect = ""
        }
        item.listItemEffectData.add(itemEffectData)

        val itemMusicData = ItemViewData().apply {
            keyInHasMap = 1L
            fromTheme = true
            nameMp3 = "Music.mp3"
            linkDownloadMp3 = "Music.mp3"
            pathSaveFile = ""
            startIndexFrame = 0
            endIndexFrame = AppConfig.MAX_FRAME
            loop = true
        }
        item.listItemMusicData.add(itemMusicData)

        return item
    }


    /**
     * The only preset built purely from BASIC transitions, six of them, combined with the four
     * standard transforms.
     */
    private fun heart4(): ItemThemeData {
        val item = ItemThemeData()
        item.nameEn = "Love"
        item.nameVi = "Tình yêu"
        item.typeThemes = TypeThemes.HEART4
        item.typeThemeTransition = TypeThemeTransitionAndTransform.SEQUENCE

        // The two opening moves come first, then wipes down, up, left and right, giving a list of
        // six.
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.BASIC(TypeTransitionBasic.OPEN_VERTICAL)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.BASIC(TypeTransitionBasic.OPEN_HORIZONTAL)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.BASIC(TypeTransitionBasic.WIPE_DOWN)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.BASIC(TypeTransitionBasic.WIPE_UP)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.BASIC(TypeTransitionBasic.WIPE_LEFT)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.BASIC(TypeTransitionBasic.WIPE_RIGHT)
        })
        item.typeThemeTransform = TypeThemeTransitionAndTransform.SEQUENCE
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.ZOOM_IN_CENTER
            }
        )
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.MOVE_DOWN_CENTER
            }
        )
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.MOVE_UP_CENTER
            }
        )
        item.listTransform.add(
            ItemThemeTransformData().apply {
                typeTransformCombo = TypeTransformCombo.ZOOM_OUT_CENTER
            }
        )

        val itemEffectData = ItemEffectData().apply {
            keyInHasMap = 1L
            fromTheme = true
            title = "Love"
            keyEffect = "SERVER"
            positionInAdapter = 12
            positionInListData = positionInAdapter + 1
            folderEffect = "Love"
            startIndexFrame = 0
            endIndexFrame = AppConfig.MAX_FRAME
            uriInTheme = "VideoEffect.m4v"
            pathFolderEffect = ""
        }
        item.listItemEffectData.add(itemEffectData)

        val itemMusicData = ItemViewData().apply {
            keyInHasMap = 1L
            fromTheme = true
            nameMp3 = "Music.mp3"
            linkDownloadMp3 = "Music.mp3"
            pathSaveFile = ""
            startIndexFrame = 0
            endIndexFrame = AppConfig.MAX_FRAME
            loop = true
        }
        item.listItemMusicData.add(itemMusicData)

        return item
    }


    /**
     * Carries the same five transitions as heart2 but no transforms, and the VideoEffect.m4v
     * effect with Music.mp3 instead of the heart video and Love2.mp3.
     */
    private fun heart5(): ItemThemeData {
        val item = ItemThemeData()
        item.nameEn = "Love"
        item.nameVi = "Tình yêu"
        item.typeThemes = TypeThemes.HEART5
        item.typeThemeTransition = TypeThemeTransitionAndTransform.SEQUENCE
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.MASK(TypeTransitionMask.HEART)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.CAMERA(TypeTransitionCamera.CAMERA_PULL_IN)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.MASK(TypeTransitionMask.HEART1)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.CAMERA(TypeTransitionCamera.CAMERA_PULL_OUT)
        })
        item.listTransition.add(ItemDataTransition().apply {
            typeTransition = TypeTransition.MASK(TypeTransitionMask.HEART2)
        })

        val itemEffectData = ItemEffectData().apply {
            keyInHasMap = 1L
            fromTheme = true
            title = "Love"
            keyEffect = "SERVER"
            positionInAdapter = 12
            positionInListData = positionInAdapter + 1
            folderEffect = "Love"
            startIndexFrame = 0
            endIndexFrame = AppConfig.MAX_FRAME
            uriInTheme = "VideoEffect.m4v"
            pathFolderEffect = ""
        }
        item.listItemEffectData.add(itemEffectData)

        val itemMusicData = ItemViewData().apply {
            keyInHasMap = 1L
            fromTheme = true
            nameMp3 = "Music.mp3"
            linkDownloadMp3 = "Music.mp3"
            pathSaveFile = ""
            startIndexFrame = 0
            endIndexFrame = AppConfig.MAX_FRAME
            loop = true
        }
        item.listItemMusicData.add(itemMusicData)

        return item
    }
}
