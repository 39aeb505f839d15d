/*
 * Robolectric tests that drive the editor's text panel the way a user does, through the tap, type,
 * slide and gesture helpers in TextSteps, and check three things: the sticker's data, its timeline
 * item, and the pixels that `exportFrame` draws. Each test opens the editor and adds one text with
 * `addText`; every later step needs that text selected and its panel open. Opening an animation
 * choice starts the preview, so `paused` must run before the next button is clicked. The content
 * server started before each test supplies the online fonts, bubbles and templates, and it is
 * stopped after each test.
 */
package g3.version2.text

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Typeface
import android.view.View
import android.widget.SeekBar
import androidx.viewpager2.widget.ViewPager2
import g3.version2.CustomTimelineVideo
import g3.version2.text.TextSteps.addText
import g3.version2.text.TextSteps.click
import g3.version2.text.TextSteps.count
import g3.version2.text.TextSteps.exportFrame
import g3.version2.text.TextSteps.gesture
import g3.version2.text.TextSteps.holder
import g3.version2.text.TextSteps.paused
import g3.version2.text.TextSteps.run
import g3.version2.text.TextSteps.shown
import g3.version2.text.TextSteps.slide
import g3.version2.text.TextSteps.tapItem
import g3.version2.text.TextSteps.type
import g3.version2.text.TextSteps.waitFor
import g3.version2.text.animsticker.TypeAnimTextCombo
import g3.version2.text.animsticker.TypeAnimTextIn
import g3.version2.text.animsticker.TypeAnimTextOut
import g3.version2.text.font.CustomTextLayoutFont
import g3.version2.text.fragment.TextInAnimationFragment
import g3.videoeditor.EditorStart
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.popup.PopupInputText
import g3.videoeditor.util.AppUtil
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Native graphics mode makes Canvas calls draw real pixels, so the colour counts on exported
 * bitmaps mean something.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextTest {

    @Before
    fun server() {
        // The font, bubble and template lists in `fontsBubblesAndTemplatesFromTheContentServer`
        // are loaded from this server while the test runs.
        ContentServer.start()
    }

    @After
    fun stop() {
        ContentServer.stop()
    }

    /**
     * A pixel counts as white when each channel is within 40 of 255. For example, (230, 230, 230)
     * counts because 25 < 40, and (200, 255, 255) does not.
     */
    private fun white(bitmap: Bitmap) = count(bitmap, Color.WHITE)

    /** Picks the in animation [type] in the open animation sheet. */
    private fun chooseIn(editor: MainEditorActivity, type: TypeAnimTextIn) {
        // `single()` throws if no in-animation fragment is attached, or more than one. The
        // animation sheet must therefore be open before this is called.
        val inTab = editor.supportFragmentManager.fragments.filterIsInstance<TextInAnimationFragment>().single()
        // If [type] is not in the list, the index is -1, and the tap does not reach a real cell.
        tapItem(editor, R.id.rcViewAnimationText, inTab.listData.indexOfFirst { it.type == type })
        // Choosing an animation starts the preview, which must be stopped before other buttons
        // react.
        paused(editor)
    }

    @Test
    fun addsEditsAnimatesAndStylesAText() {
        val editor = EditorStart.open(2)
        val sticker = addText(editor, "Hello")
        val controller = editor.customViewMain.controllerTextSticker
        val data = sticker.itemStickerData
        // It starts at the playhead and lasts 3 s; its timeline item holds the same span and words.
        val item = editor.managerText.itemStickerSelected!!
        assertEquals(0, data.startIndexFrame)
        // A 3 s span ending at frame 90 gives 30 frames per second.
        assertEquals(90, data.endIndexFrame)
        assertEquals(data.endIndexFrame, item.itemViewData.endIndexFrame)
        assertEquals("Hello", item.title!!.text.toString())

        // The preview and the export draw white words over the red photo, inside its span only.
        CustomViewMain.indexFrame = 10
        editor.refreshDraw()
        assertTrue(white(EditorStart.screen) > 1000)
        val still = white(exportFrame(editor, 40))
        assertTrue("still $still", still > 1000)
        // Frame 120 is past the span's end at 90, so the text is not drawn there.
        assertEquals(0, white(exportFrame(editor, 120)))

        // Edit: the input opens with the words; the new ones replace them on the preview and the timeline.
        click(editor, R.id.btnTextEdit)
        assertEquals("Hello", (ShadowDialog.getLatestDialog() as PopupInputText).editText.text.toString())
        // The wait ends only when both the sticker data and the timeline title hold the new words.
        type("World") { data.textString == "World" && item.title!!.text.toString() == "World" }
        // Editing replaces the words in place; it adds no second sticker.
        assertEquals(1, controller.listItemSticker.size)
        assertEquals(listOf("World"), data.listText)
        // This white count at frame 40 is the baseline for the "World" text that later animation
        // checks compare against.
        val words = white(exportFrame(editor, 40))

        // In animation: a wipe over the first quarter of its span (frames 0..22).
        click(editor, R.id.btnTextAnimation)
        val inTab = editor.supportFragmentManager.fragments.filterIsInstance<TextInAnimationFragment>().single()
        tapItem(editor, R.id.rcViewAnimationText, inTab.listData.indexOfFirst { it.type == TypeAnimTextIn.WIPE_LEFT_IN })
        paused(editor)
        assertEquals(TypeAnimTextIn.WIPE_LEFT_IN, data.animTextModel.typeAnimTextIn)
        assertEquals(0, data.animTextModel.startIndexFrameIn)
        // A quarter of 90 is 22.5, and the end frame is 22.
        assertEquals(22, data.animTextModel.endIndexFrameIn)
        // At its first frame the words are wiped away; half way some show; after it all of them.
        val first = white(exportFrame(editor, 0))
        val half = white(exportFrame(editor, 11))
        val after = white(exportFrame(editor, 40))
        // `half` must lie strictly between `first` and `after`, and `first` must be under a tenth
        // of the full count.
        assertTrue("first $first half $half after $after", first < words / 10 && half in (first + 1) until after)
        // Frame 40 is past the in animation, so the text must look exactly like it did before the
        // animation was added.
        assertEquals(words, after)

        // Out and combo: an out animation changes the last frames; a combo is set in its own tab.
        shown(editor.window.decorView, R.id.animOut).performClick()
        run(300)
        // Cell 3 of the out tab is used only because it is not the "none" choice, as the next
        // assertion checks.
        tapItem(editor, R.id.rcViewAnimationText, 3)
        paused(editor)
        assertNotEquals(TypeAnimTextOut.NONE_OUT, data.animTextModel.typeAnimTextOut)
        // Frame 89 is the last frame before the span's end, where an out animation differs from
        // the still text.
        assertNotEquals(words, white(exportFrame(editor, 89)))
        shown(editor.window.decorView, R.id.animCombo).performClick()
        run(300)
        tapItem(editor, R.id.rcViewAnimationText, 2)
        paused(editor)
        assertNotEquals(TypeAnimTextCombo.NONE, data.animTextModel.typeAnimTextCombo)
        assertNotEquals(words, white(exportFrame(editor, 40)))
        // Its first cell takes it away again.
        tapItem(editor, R.id.rcViewAnimationText, 0)
        paused(editor)
        assertEquals(TypeAnimTextCombo.NONE, data.animTextModel.typeAnimTextCombo)
        assertEquals(words, white(exportFrame(editor, 40)))
        // Back closes the animation sheet, so the adjust button can be reached.
        editor.onBackPressed()
        run(300)

        // Adjust: colour, stroke (colour and width), shadow (colour and offset), bold, paragraph.
        val colors = AppUtil.listColor
        click(editor, R.id.btnTextAdjust)
        // The pager pages used below are colour (0), stroke (1), shadow (2), style (3) and
        // paragraph (4). Each page is set directly and given 300 ms to show.
        val pager = shown(editor.window.decorView, R.id.viewpageAdjustment) as ViewPager2
        tapItem(editor, R.id.recyclerViewListColorTextSticker, 3)
        assertEquals(Color.parseColor("#" + colors[3]), data.startColor)
        assertEquals(3, data.indexColor)
        pager.currentItem = 1
        run(300)
        tapItem(editor, R.id.recyclerViewListColor, 5)
        assertEquals(Color.parseColor("#" + colors[5]), data.textStroke.getColor())
        slide(shown(editor.window.decorView, R.id.seekBar) as SeekBar, 0.5f)
        // Sliding the stroke bar to half its track must give a width above 5.
        assertTrue("stroke ${data.textStroke.width}", data.textStroke.width > 5f)
        pager.currentItem = 2
        run(300)
        tapItem(editor, R.id.recyclerViewListColorShadowTextSticker, 7)
        assertEquals(Color.parseColor("#" + colors[7]), data.textColorShadow)
        slide(shown(editor.window.decorView, R.id.seekBarDxShadowTextSticker) as SeekBar, 0.5f)
        assertTrue("shadow dx ${data.deviationXShadow}", data.deviationXShadow > 0f)
        pager.currentItem = 3
        run(300)
        shown(editor.window.decorView, R.id.btnTxtStyleBold).performClick()
        run(200)
        assertTrue(data.isBoldText)
        pager.currentItem = 4
        run(300)
        shown(editor.window.decorView, R.id.btnTxtAlignLeft).performClick()
        run(200)
        assertEquals(Paint.Align.LEFT, data.textAlignment)
        slide(shown(editor.window.decorView, R.id.seekBarCharacterTextSticker) as SeekBar, 0.5f)
        assertTrue("spacing ${data.textLetterSpacing}", data.textLetterSpacing > 0f)
        // The grey words and their dark stroke are drawn; no white is left.
        val frame = exportFrame(editor, 40)
        // Once the text colour is changed away from white, no white pixels remain. The chosen text
        // and stroke colours must then each cover more than 100 pixels, within a tolerance of 20.
        assertEquals(0, white(frame))
        assertTrue(count(frame, Color.parseColor("#" + colors[3]), 20) > 100)
        assertTrue(count(frame, Color.parseColor("#" + colors[5]), 20) > 100)
    }

    @Test
    fun fontsBubblesAndTemplatesFromTheContentServer() {
        val editor = EditorStart.open(1)
        val data = addText(editor, "Font").itemStickerData

        // A built-in font (assets/FontTextSticker), after the cell that opens the online fonts.
        click(editor, R.id.btnTextFont)
        val builtIn = editor.assets.list("FontTextSticker")!!
        // The adapter holds the built-in fonts plus at least one extra cell, the one at position 0
        // that opens the online fonts. Position 2 is therefore a built-in font.
        val fonts = holder(editor, R.id.recyclerViewListFontTextSticker, 0).bindingAdapter!!.itemCount
        assertTrue(fonts >= builtIn.size + 1)
        tapItem(editor, R.id.recyclerViewListFontTextSticker, 2)
        // Built-in fonts keep an asset-based path with this prefix, and the index matches the
        // tapped cell.
        assertTrue(data.pathFont, data.pathFont.startsWith("assetsFontTextSticker/"))
        assertEquals(2, data.indexFont)
        assertNotEquals(Typeface.DEFAULT, data.textTypeFont)

        // The online fonts (font.json): one is downloaded, unzipped, then listed and chosen.
        tapItem(editor, R.id.recyclerViewListFontTextSticker, 0)
        val online = editor.customTextLayoutFont!!
        assertTrue(online.checkViewVisible())
        // The online list is filled asynchronously from the server, so its adapter starts empty.
        waitFor("the online font list") { (online.toFontRv.adapter?.itemCount ?: 0) > 0 }
        holder(editor, R.id.toFontRv, 0).itemView.findViewById<View>(R.id.toFontItemLayoutRoot).performClick()
        // The wait ends when the downloaded font leaves the online list, which means that list
        // must hold just this one font.
        waitFor("the font download") { online.toFontRv.adapter!!.itemCount == 0 }
        // The download is unzipped under the app's files folder, into a folder named after the
        // font.
        val unzip = File(editor.filesDir, CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP + "DejaVuSansMono-Oblique")
        assertTrue(unzip.walkTopDown().any { it.name == "DejaVuSansMono-Oblique.ttf" })
        online.findViewById<View>(R.id.toFontLayoutBtnBack).performClick()
        run(300)
        // The local list grows by one. Its old cells are 0..fonts-1, so the new font sits at index
        // `fonts`.
        assertEquals(fonts + 1, holder(editor, R.id.recyclerViewListFontTextSticker, 0).bindingAdapter!!.itemCount)
        tapItem(editor, R.id.recyclerViewListFontTextSticker, fonts)
        assertTrue(data.pathFont, data.pathFont.endsWith("DejaVuSansMono-Oblique.ttf") && File(data.pathFont).exists())
        assertEquals(fonts, data.indexFont)
        editor.onBackPressed()
        run(300)

        // Bubble (text_bubble.json): its picture, mask, colour and font; the "none" cell removes it.
        val before = white(exportFrame(editor, 10))
        click(editor, R.id.btnTextBubble)
        // `runCatching` turns the `AssertionError` from `holder` into false, so the wait polls
        // until cell 1 exists.
        waitFor("the bubble list") { runCatching { holder(editor, R.id.recyclerViewListBubbleTextSticker, 1) }.isSuccess }
        tapItem(editor, R.id.recyclerViewListBubbleTextSticker, 1)
        // A null loading popup also passes, since `!= true` covers both null and hidden.
        waitFor("the bubble") { data.isBgText && editor.popupLoading?.isShowing != true }
        assertTrue(data.linkBubble, data.linkBubble.endsWith("bubble.png"))
        assertTrue(data.linkMask, data.linkMask.endsWith("mask.png"))
        assertEquals(Color.parseColor("#222222"), data.startColor)
        assertNotEquals(before, white(exportFrame(editor, 10)))
        // Cell 0 is the "none" cell and clears the bubble.
        tapItem(editor, R.id.recyclerViewListBubbleTextSticker, 0)
        assertEquals(false, data.isBgText)
        editor.onBackPressed()
        run(300)

        // Templates (text_style.json): colours and stroke; the second one has a texture.
        click(editor, R.id.btnTextTemplate)
        waitFor("the template list") { runCatching { holder(editor, R.id.rcViewTemplateText, 1) }.isSuccess }
        tapItem(editor, R.id.rcViewTemplateText, 0)
        // The template is applied asynchronously, so the wait watches its end colour before the
        // other fields are checked.
        waitFor("the template") { data.endColor == Color.parseColor("#FFD166") }
        assertEquals(Color.parseColor("#FFFFFF"), data.startColor)
        assertEquals(Color.parseColor("#000000"), data.textStroke.getColor())
        assertEquals(2f, data.textStroke.width)
        tapItem(editor, R.id.rcViewTemplateText, 1)
        // The textured template also waits for the loading popup to go, so its texture path is set
        // before the check.
        waitFor("the textured template") { data.isTexture && editor.popupLoading?.isShowing != true }
        assertTrue(data.pathTexture, data.pathTexture.contains("texture"))
    }

    @Test
    fun movesScalesRotatesSpansDuplicatesAndDeletesAText() {
        val editor = EditorStart.open(2)
        val controller = editor.customViewMain.controllerTextSticker
        val data = addText(editor, "Move").itemStickerData

        // While the text panel is open the touch layer over the preview hands touches to the texts.
        assertEquals(View.VISIBLE, editor.viewTouch.visibility)
        // Drawing first makes `pointTranslate` and `pointRotate` match the current frame before
        // they are read.
        editor.refreshDraw()
        val start = PointF(data.pointTranslate.x, data.pointTranslate.y)
        val cx = data.pointRotate.x
        val cy = data.pointRotate.y
        // The last two points are the same, so the finger lifts where the last move ended. The net
        // move is (60, 30).
        gesture(editor.viewTouch, cx to cy, cx + 20 to cy + 10, cx + 60 to cy + 30, cx + 60 to cy + 30)
        assertEquals(start.x + 60, data.pointTranslate.x, 0.5f)
        assertEquals(start.y + 30, data.pointTranslate.y, 0.5f)
        val moved = exportFrame(editor, 10)
        // The crop starts at (cx + 20, cy + 10); `createBitmap` throws if the 80×40 crop runs
        // outside the frame.
        assertTrue(white(Bitmap.createBitmap(moved, (cx + 20).toInt(), (cy + 10).toInt(), 80, 40)) > 100)

        // The corner handle: dragged outwards it scales, around the centre it rotates.
        editor.refreshDraw()
        val tools = controller.toolsSticker
        // The handle's centre is its drawn top-left point plus half its size.
        val hx = tools.pointBtnRotate.x + tools.btnZoomRotate!!.width / 2f
        val hy = tools.pointBtnRotate.y + tools.btnZoomRotate!!.height / 2f
        val ox = data.pointRotate.x
        val oy = data.pointRotate.y
        // The finger ends 1.5 times as far from the centre along the same ray. For example, a
        // handle 100 px away goes to 150 px away, so the scale grows and the angle stays near 0.
        val fx = ox + (hx - ox) * 1.5f
        val fy = oy + (hy - oy) * 1.5f
        gesture(editor.viewTouch, hx to hy, hx + 1 to hy + 1, fx to fy, fx to fy)
        assertTrue("scale ${data.scale}", data.scale > 1.3f)
        assertEquals(0f, data.rotate, 2f)
        editor.refreshDraw()
        // The handle is looked up again because scaling moved it.
        val rx = tools.pointBtnRotate.x + tools.btnZoomRotate!!.width / 2f
        val ry = tools.pointBtnRotate.y + tools.btnZoomRotate!!.height / 2f
        // a quarter turn around the centre
        gesture(editor.viewTouch, rx to ry, rx + 1 to ry + 1, ox - (ry - oy) to oy + (rx - ox), ox - (ry - oy) to oy + (rx - ox))
        // Only the size of the angle is checked, so either sign of rotation passes.
        assertEquals(90f, Math.abs(data.rotate), 5f)

        // Time span: the right handle of its border on the timeline, dragged 30 frames on.
        val border = editor.managerViewBorderOfItemInTimeLine
        assertTrue(border.isShow())
        // Thirty frames are turned into pixels with the timeline's width of one frame.
        val dx = 30f * CustomTimelineVideo.widthOneFrame
        // The points are local to the handle; the finger moves from x = 10 to x = 10 + dx.
        gesture(border.btnRightMask!!, 10f to 10f, 20f to 10f, 10f + dx to 10f, 10f + dx to 10f)
        assertEquals(0, data.startIndexFrame)
        // 90 plus 30 frames gives 120, within one frame of rounding.
        assertEquals(120f, data.endIndexFrame.toFloat(), 1f)
        assertEquals(data.endIndexFrame, editor.managerText.itemStickerSelected!!.itemViewData.endIndexFrame)
        // Frame 110 was outside the old span and must now show the text.
        assertTrue(white(exportFrame(editor, 110)) > 500)

        // Duplicate: a second text with the same words and length, from the playhead.
        CustomViewMain.indexFrame = 30
        click(editor, R.id.btnTextDuplicate)
        waitFor("the copy") { controller.listItemSticker.size == 2 && controller.listItemSticker[1].itemStickerData.isInit }
        val copy = controller.listItemSticker[1].itemStickerData
        assertNotEquals(data.id, copy.id)
        assertEquals("Move", copy.textString)
        assertEquals(30, copy.startIndexFrame)
        // The copy keeps the original's length, 120 frames after the drag.
        assertEquals(data.endIndexFrame - data.startIndexFrame, copy.endIndexFrame - copy.startIndexFrame)
        assertEquals(2, editor.managerText.managerCustomViewItemInTimeLine!!.countTotalItemInList)

        // Delete the selected one (the copy), after the confirmation.
        click(editor, R.id.btnTextDelete)
        // The delete button only opens a confirmation; applying it performs the delete.
        editor.managerText.popupTextDelete!!.btnApplyForAll!!.performClick()
        run(300)
        // The copy is the selected item after duplicating, so only the original's id remains.
        assertEquals(listOf(data.id), controller.listItemSticker.map { it.itemStickerData.id })
        assertEquals(1, editor.managerText.managerCustomViewItemInTimeLine!!.countTotalItemInList)
    }

    @Test
    fun clockWipeLooksTheSameAfterAFadeWipe() {
        val editor = EditorStart.open(1)
        addText(editor, "Wipe")
        click(editor, R.id.btnTextAnimation)
        chooseIn(editor, TypeAnimTextIn.CLOCK_WIPE_IN)
        val clock = exportFrame(editor, 11)
        chooseIn(editor, TypeAnimTextIn.FADE_WIPE_DOWN_IN)
        // The result is not used. The frame is drawn only so the fade wipe runs its drawing
        // between the two clock wipe frames.
        exportFrame(editor, 11)
        chooseIn(editor, TypeAnimTextIn.CLOCK_WIPE_IN)
        assertTrue(clock.sameAs(exportFrame(editor, 11)))
    }

    @Test
    fun boingDrawsATextOfLineBreaksOnly() {
        val editor = EditorStart.open(1)
        // The text holds nothing but a line break.
        val data = addText(editor, "\n").itemStickerData
        click(editor, R.id.btnTextAnimation)
        chooseIn(editor, TypeAnimTextIn.BOING_IN)
        assertEquals(TypeAnimTextIn.BOING_IN, data.animTextModel.typeAnimTextIn)
        // `exportFrame` must get a frame back, and it must contain no white, since there are no
        // glyphs to draw.
        assertEquals(0, white(exportFrame(editor, 5)))
    }

    @Test
    fun outAnimationsDrawTextWithABlankLine() {
        val editor = EditorStart.open(2)
        val data = addText(editor, "Hi\n\nYo").itemStickerData
        // The text splits into lines, and the empty middle line is kept as an empty string.
        assertEquals(listOf("Hi", "", "Yo"), data.listText)
        // Out over frames 60..90: the blank middle line must not stop the drawing; the last line shows.
        data.animTextModel.startIndexFrameOut = 60
        data.animTextModel.endIndexFrameOut = 90
        for (type in listOf(TypeAnimTextOut.TYPE3_OUT, TypeAnimTextOut.TYPE2_OUT)) {
            data.animTextModel.typeAnimTextOut = type
            val frame = white(exportFrame(editor, 62))
            assertTrue("$type $frame", frame > 100)
        }
    }

    @Test
    fun theSecondOutAnimationFillsAGradientAsTheStillTextDoes() {
        val editor = EditorStart.open(2)
        val data = addText(editor, "Gradient").itemStickerData
        // The colours are set on the data directly, giving the text a red-to-blue fill.
        data.startColor = Color.RED
        data.endColor = Color.BLUE
        // The still frame is taken before any out animation is set.
        val still = exportFrame(editor, 62)
        // Out over frames 60..90, at its first frame: nothing is wiped yet.
        data.animTextModel.startIndexFrameOut = 60
        data.animTextModel.endIndexFrameOut = 90
        data.animTextModel.typeAnimTextOut = TypeAnimTextOut.TYPE2_OUT
        // Frame 60 is the out animation's first frame.
        val out = exportFrame(editor, 60)
        for (colour in listOf(Color.RED, Color.BLUE)) {
            val a = count(still, colour)
            val b = count(out, colour)
            // The counts must agree within a tenth of the still count. For example, with a = 1000,
            // b must lie between 900 and 1100.
            assertTrue("${Integer.toHexString(colour)}: still $a, out $b", a > 50 && Math.abs(a - b) <= a / 10)
        }
    }

    @Test
    fun shorteningATextKeepsItsOutAnimationInsideItsSpan() {
        val editor = EditorStart.open(2)
        val data = addText(editor, "Out").itemStickerData
        // Only an out animation: the last quarter, frames 68..90.
        click(editor, R.id.btnTextAnimation)
        shown(editor.window.decorView, R.id.animOut).performClick()
        run(300)
        // Cell 3 of the out tab is chosen, and the in animation must remain NONE_IN.
        tapItem(editor, R.id.rcViewAnimationText, 3)
        paused(editor)
        assertEquals(TypeAnimTextIn.NONE_IN, data.animTextModel.typeAnimTextIn)
        // The last quarter of the 90-frame span starts at 90 − 22 = 68.
        assertEquals(68, data.animTextModel.startIndexFrameOut)
        editor.onBackPressed()
        run(300)

        // The right handle of its border dragged 30 frames back: the out animation starts inside it.
        val border = editor.managerViewBorderOfItemInTimeLine
        assertTrue(border.isShow())
        val dx = 30f * CustomTimelineVideo.widthOneFrame
        // The finger moves left, from x = 10 to 10 − dx, which pulls the end 30 frames back.
        gesture(border.btnRightMask!!, 10f to 10f, 0f to 10f, 10f - dx to 10f, 10f - dx to 10f)
        // 90 minus 30 gives an end at frame 60, within one frame of rounding.
        assertEquals(60f, data.endIndexFrame.toFloat(), 1f)
        val out = data.animTextModel.startIndexFrameOut
        // The out start must now lie after the span's start and before its new end at 60, instead
        // of staying at 68.
        assertTrue("out $out end ${data.endIndexFrame}", out in data.startIndexFrame + 1 until data.endIndexFrame)
    }
}
