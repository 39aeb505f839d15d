/*
 * Robolectric test that the editor's add-photo, background-image and cover entries all open
 * MainPickImageActivity and take its result. TestMediaStore supplies two photos in one folder;
 * picker starts the requested activity with the editor's intent and polls until the grid shows the
 * expected count; tap clicks a grid cell. Each result goes back to the editor through
 * receiveResult, as the system would hand it over, and the test then waits for the editor to show
 * it.
 */
package g3.module.pickimage

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import g3.module.pickimage.activity.PickImageActivity
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import g3.videoeditor.activity.MainPickImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickFromEditorTest {

    /** Opens the picker [request] asked for, as the system would, and waits for its [items]. */
    private fun picker(request: ShadowActivity.IntentForResult, items: Int): MainPickImageActivity {
        val picker = Robolectric.buildActivity(MainPickImageActivity::class.java, request.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerViewDetail)
        val end = System.currentTimeMillis() + 10_000
        // Polls in 100 ms steps for up to 10 seconds; on timeout it goes on and the later cell
        // lookup fails instead.
        while (grid.adapter?.itemCount != items && System.currentTimeMillis() < end) AppStart.idle(100)
        // Extra time lets the grid lay out its cells before they are tapped.
        AppStart.idle(300)
        return picker
    }

    private fun tap(picker: MainPickImageActivity, position: Int) =
        picker.findViewById<RecyclerView>(R.id.recyclerViewDetail).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun theEditorsAddPhotoBackgroundAndCoverPickFromTheDevice() {
        val store = TestMediaStore.install()
        val dir = TestMediaStore.folder("DCIM/Camera")
        // b is newer (2000 against 1000) and the grid shows it at position 0, so position 1 is a;
        // the asserts below rely on that order.
        val a = store.addPhoto(dir, "a.jpg", 1_000, 320, 240)
        val b = store.addPhoto(dir, "b.jpg", 2_000, 320, 240)
        val editor = EditorStart.open(1)

        // Add photo: several picked, added as clips.
        editor.findViewById<View>(g3.videoeditor.R.id.btnAddPhoto).performClick()
        AppStart.idle()
        var request = shadowOf(editor).nextStartedActivityForResult
        // 110 is the request code the editor uses for adding photos.
        assertEquals(110, request.requestCode)
        var picker = picker(request, 2)
        tap(picker, 1)
        tap(picker, 0)
        // Confirms the multi-selection; the result follows the tap order, position 1 (a) then 0
        // (b).
        picker.findViewById<View>(R.id.mgLayoutStart).performClick()
        var result = shadowOf(picker).resultIntent
        assertEquals(arrayListOf(a.path, b.path), result.getStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE))

        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result)
        // The editor opened with one clip, so adding two gives three.
        val clips = EditorStart.ready(editor, 3).customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        // Keeping only paths inside the test folder drops the clip the editor started with.
        assertEquals(listOf(a.path, b.path), clips.map { it.itemPhotoData.pathBitmap }.filter { it.startsWith(dir.path) })

        // Background image of the first clip: one photo, returned at its tap.
        clips[0].viewClick!!.performClick()
        EditorStart.run(500)
        editor.managerEditor.btnEditorBackground.performClick()
        EditorStart.run(500)
        editor.findViewById<View>(g3.videoeditor.R.id.btnBackgroundImage).performClick()
        EditorStart.run(300)
        editor.managerEditor.popupBackgroundImage!!.btnBackgroundImagePick!!.performClick()
        request = shadowOf(editor).nextStartedActivityForResult
        picker = picker(request, 2)
        tap(picker, 0)
        // With a single pick the picker finishes on the tap itself, without a confirm step.
        assertTrue(picker.isFinishing)
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // Waits until the background link is filled in, since it is set after the result arrives.
        EditorStart.until("the background image") { clips[0].itemPhotoData.linkBackgroundImage.isNotEmpty() }
        assertEquals(b.path, clips[0].itemPhotoData.linkBackgroundImage)

        // Cover: a photo from the device instead of a frame.
        val cover = editor.coverManage!!
        cover.imgCoverVideo.performClick()
        EditorStart.run(500)
        cover.btnPickPhotoForCoverVideo.performClick()
        request = shadowOf(editor).nextStartedActivityForResult
        picker = picker(request, 2)
        tap(picker, 1)
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The cover takes position 1, which is a, so its stored path must be a's.
        EditorStart.until("the cover photo") { cover.isPickImage }
        assertEquals(a.path, cover.pathStorage)
    }
}
