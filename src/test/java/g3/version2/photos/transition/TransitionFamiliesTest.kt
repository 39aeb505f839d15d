package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Color
import g3.version2.photos.transition.TransitionSteps.brightness
import g3.version2.photos.transition.TransitionSteps.difference
import g3.version2.photos.transition.TransitionSteps.frame
import g3.version2.photos.transition.TransitionSteps.holder
import g3.version2.photos.transition.TransitionSteps.pause
import g3.version2.photos.transition.TransitionSteps.near
import g3.version2.photos.transition.TransitionSteps.quarter
import g3.version2.photos.transition.TransitionSteps.quarters
import g3.version2.photos.transition.TransitionSteps.waitFor
import g3.version2.photos.transition.adapter.EditorTransitionAdapter
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import g3.version2.photos.transition.enum_.TypeTransitionSlide
import g3.videoeditor.EditorStart
import g3.videoeditor.activity.MainEditorActivity
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * One transition of every family, picked in the picker between two clips and drawn as the export
 * draws: 1 s (30 frames) centred on the cut after frame 89, so the span is 74..104.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransitionFamiliesTest {
    @Before
    fun start() {
        ContentServer.start()
    }

    @After
    fun stop() {
        ContentServer.stop()
    }

    private lateinit var editor: MainEditorActivity
    private lateinit var picker: EditorTransition
    private lateinit var a: Bitmap
    private lateinit var b: Bitmap

    /** Taps the row of [type] in the picker; the three frames of its span, drawn as the export draws. */
    private fun pick(type: TypeTransition): List<Bitmap> {
        val position = picker.transitionDataAdapter!!.listData.indexOfFirst { it.typeTransition == type }
        (holder(picker.recyclerViewListTransition!!, position) as EditorTransitionAdapter.ViewHolder).rootView.performClick()
        pause(editor)
        assertEquals(type, editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto[0].itemPhotoData.itemDataTransition!!.typeTransition)
        return listOf(frame(editor, 77), frame(editor, 89), frame(editor, 101))
    }

    /**
     * What every family does: the three frames differ from one another, the middle one is neither
     * clip, the first is nearer the first clip and the last nearer the second.
     */
    private fun changes(type: TypeTransition, frames: List<Bitmap>) {
        val (early, middle, late) = frames
        val report = "$type: early/middle ${difference(early, middle)} middle/late ${difference(middle, late)} " +
            "middle/a ${difference(middle, a)} middle/b ${difference(middle, b)} early a/b ${difference(early, a)}/${difference(early, b)} " +
            "late a/b ${difference(late, a)}/${difference(late, b)}"
        assertTrue(report, difference(early, middle) > 0.05f && difference(middle, late) > 0.05f && difference(early, late) > 0.05f)
        assertTrue(report, difference(middle, a) > 0.2f && difference(middle, b) > 0.2f)
        assertTrue(report, difference(early, a) < difference(early, b) && difference(late, b) < difference(late, a))
    }

    @Test
    fun everyFamilyDrawsItsTransitionOverTheCut() {
        editor = EditorStart.open(2, TransitionSteps.photos(2))
        a = frame(editor, 60)
        b = frame(editor, 120)
        val clips = editor.customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        clips[0].btnTransition!!.performClick()
        picker = editor.managerEditor.editorTransition!!
        waitFor("the transition list") { (picker.transitionDataAdapter?.itemCount ?: 0) > 1 }

        // BASIC, mix: the two clips blended, the first fading out as the second fades in
        val mix = TypeTransition.BASIC(TypeTransitionBasic.MIX)
        pick(mix).let { frames ->
            changes(mix, frames)
            // half way the first (red there) has faded to about half, the second (cyan) come in
            // along QUAD_OUT to about three quarters, over it
            val red = quarter(frames[1], 0)
            assertTrue("$red", Color.red(red) in 16..80 && Color.green(red) in 150..230 && Color.blue(red) in 150..230)
        }

        // CAMERA, spin clockwise: the first clip turns away, the second turns in
        TypeTransition.CAMERA(TypeTransitionCamera.CAMERA_SPIN_CLOCKWISE).let { changes(it, pick(it)) }

        // EFFECT, black smoke: the smoke covers the cut
        val smoke = TypeTransition.EFFECT(TypeTransitionEffect.BLACK_SMOKE)
        pick(smoke).let { frames ->
            changes(smoke, frames)
            assertTrue(brightness(frames[1]) < 0.5f * minOf(brightness(a), brightness(b)))
        }

        // FILM, film strip: the first clip, in a film frame, rolls by to the left (from frame 77
        // to the cut), then the second; the strip's dark bands stay above and below
        val film = TypeTransition.FILM(TypeTransitionFilm.FILM1)
        pick(film).let { frames ->
            val rolling = listOf(frame(editor, 80), frames[1], frames[2])
            changes(film, rolling)
            rolling.forEach { assertTrue(brightness(Bitmap.createBitmap(it, 0, 0, it.width, it.height / 20)) < 40) }
        }

        // GLITCH 3: white flashes; every fifth frame shows the first clip, then the second
        pick(TypeTransition.GLITCH(TypeTransitionGlitch.GLITCH3))
        assertTrue(near(quarter(frame(editor, 84), 0), Color.WHITE) && near(quarter(frame(editor, 84), 3), Color.WHITE))
        assertTrue(difference(frame(editor, 85), a) < 0.02f)
        assertTrue(near(quarter(frame(editor, 86), 0), Color.WHITE))
        assertTrue(difference(frame(editor, 95), b) < 0.02f)

        // MASK, heart: a heart cut out of the first clip at the centre shows the second, growing
        // slowly then fast until it covers the frame
        pick(TypeTransition.MASK(TypeTransitionMask.HEART)).let { (early, middle, late) ->
            val report = "heart: early/a ${difference(early, a)} late/b ${difference(late, b)}"
            assertTrue(report, difference(early, a) < 0.02f && difference(late, b) < 0.1f)
            assertTrue(near(middle.getPixel(middle.width / 2, middle.height / 2), quarters[1][3]))
            assertTrue(near(middle.getPixel(10, 10), quarters[0][0]) && near(middle.getPixel(middle.width - 10, middle.height - 10), quarters[0][3]))
        }

        // SLICE 1 and SLIDE, cube
        TypeTransition.SLICE(TypeTransitionSlice.SLICE1).let { changes(it, pick(it)) }
        TypeTransition.SLIDE(TypeTransitionSlide.CUBE).let { changes(it, pick(it)) }
    }
}
