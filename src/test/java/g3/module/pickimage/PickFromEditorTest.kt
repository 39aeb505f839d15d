package g3.module.pickimage

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import g3.module.pickimage.activity.PickImageActivity
import g3.videoeditor.AppStart
import g3.videoeditor.EditorStart
import g3.videoeditor.activity.MainPickImageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickFromEditorTest {

    @Test
    fun theEditorsAddPhotoPicksFromTheDeviceAndAddsTheClips() {
        val store = TestMediaStore.install()
        val dir = TestMediaStore.folder("DCIM/Camera")
        val a = store.addPhoto(dir, "a.jpg", 1_000, 320, 240)
        val b = store.addPhoto(dir, "b.jpg", 2_000, 320, 240)
        val editor = EditorStart.open(1)

        editor.findViewById<View>(g3.videoeditor.R.id.btnAddPhoto).performClick()
        AppStart.idle()
        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(110, request.requestCode)
        val picker = Robolectric.buildActivity(MainPickImageActivity::class.java, request.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerViewDetail)
        val end = System.currentTimeMillis() + 10_000
        while (grid.adapter?.itemCount != 2 && System.currentTimeMillis() < end) AppStart.idle(100)
        AppStart.idle(300)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        picker.findViewById<View>(R.id.mgLayoutStart).performClick()
        val result = shadowOf(picker).resultIntent
        assertEquals(arrayListOf(a.path, b.path), result.getStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE))

        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result)
        val clips = EditorStart.ready(editor, 3).customViewMain.managerPhotos!!.controllerPhotos!!.listItemPhoto
        assertEquals(listOf(a.path, b.path), clips.map { it.itemPhotoData.pathBitmap }.filter { it.startsWith(dir.path) })
    }
}
