/*
 * Robolectric tests that drive the media picker from start to finish. TestMediaStore plays the
 * device's media store and is seeded with photos and ffmpeg clips before a picker opens, because
 * the picker queries the store when it starts. Each picker is reached from home, from a template
 * or from an intent carrying only extras. It must pass through loaded before tap or shown are
 * used, since its grid fills asynchronously. The assertions read the picker's result intent, the
 * Hawk entry, toasts, dialogs and the activity the caller starts next, so each test follows data
 * from the store, through taps, back to the caller.
 */
package g3.module.pickimage

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import g3.module.pickimage.activity.PickImageActivity
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.module.pickimage.entities.TypeTemplateModel
import g3.module.pickimage.utils.ImageUtil
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.saveproject.objectData.VideoData
import g3.videoeditor.AppStart
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.TemplateUserAction
import g3.videov2.module.medialoader.bean.MediaItem
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.uihome.entities.SettingModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickImageTest {
    /**
     * A new store is installed for every test; rows must be added before the picker opens.
     */
    private lateinit var store: TestMediaStore
    /**
     * The getter runs on each access, so it always returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = TestMediaStore.install()
        // Storage is granted up front so the picker loads straight away; the refusal test
        // overrides this by denying the same list.
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
    }

    // region the way in

    @Test
    fun createNowListsPhotosByFolderNewestFirstAndHandsThePickedOnesToTheEditor() {
        val camera = TestMediaStore.folder("DCIM/Camera")
        val old = store.addPhoto(camera, "old.jpg", 1_000)
        // Modified times are in seconds, so the newest-first order is new (3000), shot (2000), old
        // (1000), as the shown-list assertion expects.
        val new = store.addPhoto(camera, "new.jpg", 3_000)
        val shot = store.addPhoto(TestMediaStore.folder("Pictures/Screenshots"), "shot.png", 2_000)

        val home = AppStart.home()
        home.findViewById<View>(g3.videov2.module.uihome.R.id.uiHomeBgCreateVideo).performClick()
        val request = shadowOf(home).peekNextStartedActivityForResult()
        // Home starts the picker for a result, and the same request code returns when the result
        // is fed back.
        assertEquals(110, request.requestCode)
        assertEquals("KEY_PICK_MULTIPLE_PHOTO", request.intent.getStringExtra(PickImageActivity.KEY_PICK_IMAGE))
        val picker = loaded(AppStart.follow(home, MainPickImageActivity::class.java), 3)
        assertEquals(listOf(new, shot, old).map { it.path }, shown(picker))

        // The folder list: "All" first, then one folder per bucket; a folder shows its own, newest first.
        picker.findViewById<View>(R.id.mgImageLayoutAllFolder).performClick()
        // Idles long enough for the folder list to appear before its rows are read.
        AppStart.idle(600)
        val folders = picker.findViewById<RecyclerView>(R.id.recyclerViewFolder)
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.mgImageLayoutListFolderImageVertical).visibility)
        // Row holders exist only once laid out; a missing one would fail through the not-null
        // operator rather than the assertion.
        assertEquals(listOf("All", "Camera", "Screenshots"), (0 until folders.adapter!!.itemCount).map {
            folders.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvFolderName).text.toString()
        })
        folders.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppStart.idle(600)
        assertEquals(listOf(new, old).map { it.path }, shown(picker))
        assertEquals("Camera", picker.findViewById<TextView>(R.id.mgImageTvName).text.toString())

        // Position 1 (old) is tapped before position 0 (new). The result below lists old then new,
        // so picked paths keep the tap order, not the grid order.
        tap(picker, 1)
        tap(picker, 0)
        assertEquals("2", picker.findViewById<TextView>(R.id.mgTvSelectSize).text.toString())
        picker.findViewById<View>(R.id.mgLayoutStart).performClick()

        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(arrayListOf(old.path, new.path), result.getStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE))

        // Feeding the picker's result back to home is what makes home start the editor.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result)
        AppStart.idle()
        val editor = shadowOf(home).nextStartedActivity
        assertEquals(MainEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(arrayListOf(old.path, new.path), editor.getStringArrayListExtra("KEY_LIST_PATH_FILE"))
        // a new project: no project key, no template
        assertEquals("", editor.getStringExtra("KEY_PROJECT"))
        assertEquals("", editor.getStringExtra("KEY_TEMPLATE"))
    }

    @Test
    fun theEditorsPhotoChoiceReturnsTheTappedPhotoAtOnceAndListsNoVideo() {
        val dir = TestMediaStore.folder("DCIM/Camera")
        val photo = store.addPhoto(dir, "a.jpg", 1_000)
        // The video row is newer than the photo, yet only the photo is listed and the media-type
        // row is hidden for this request.
        store.addVideo(TestMediaStore.video(File(dir, "v.mp4"), 2), 2_000, 160, 120, 2_000)

        // As the editor's background image, cover and sticker image choices open it.
        val picker = open(Intent().putExtra("KEY_PICK_IMAGE", "KEY_PICK_A_PHOTO").putExtra("KEY_PICK_TYPE_MEDIA", 112), 1)
        assertEquals(listOf(photo.path), shown(picker))
        assertEquals(View.GONE, picker.findViewById<View>(R.id.layoutTypeMedia).visibility)

        tap(picker, 0)
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertEquals(arrayListOf(photo.path), result.getStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE))
        // A photo result carries no start-time extra at all, not even a default.
        assertNull(result.extras!!.get(PickImageActivity.KEY_GET_DURATION_START))
    }

    // endregion

    // region template slots

    @Test
    fun templateSlotsTakeOnePhotoEachWithACropAndGoBackThroughHawkToTheEditor() {
        val dir = TestMediaStore.folder("DCIM/Camera")
        val a = store.addPhoto(dir, "a.jpg", 1_000, 64, 48)
        val b = store.addPhoto(dir, "b.jpg", 2_000, 64, 48)
        // A template folder as downloaded: two photo slots to fill and a locked one between them.
        val template = File(app.filesDir, "FolderExtractTemplate/t1/data").apply { mkdirs() }
        // The template's clips are serialized with the app's own Gson so the picker reads them as
        // it reads a downloaded template.
        File(template, "define.json").writeText(ManagerData.buildGson().toJson(VideoData().apply {
            editor.listItemPhotoData.add(clip("one.jpg", 300, 300, false))
            editor.listItemPhotoData.add(clip("locked.jpg", 200, 200, true))
            editor.listItemPhotoData.add(clip("two.jpg", 400, 300, false))
        }))

        val home = AppStart.home()
        TemplateUserAction(home).invoke(template.path)
        val request = shadowOf(home).peekNextStartedActivityForResult()
        assertEquals(110, request.requestCode)
        val picker = loaded(AppStart.follow(home, MainPickImageActivity::class.java), 2)
        val start = picker.findViewById<View>(R.id.mgLayoutStart)
        // Start is drawn half transparent while any slot is still empty.
        assertEquals(0.5f, start.alpha)

        // The grid is newest first, b (2000) then a (1000), so position 1 is a.jpg.
        tap(picker, 1) // a.jpg, the older, into slot one
        start.performClick()
        // Start does nothing while a slot is unfilled; the locked slot does not count as unfilled.
        assertFalse("a slot is still empty", picker.isFinishing)
        tap(picker, 0) // b.jpg into slot two, the next empty one
        assertEquals(1f, start.alpha)

        // Slot one's picture opens the crop at the slot's 1:1 ratio; applying it keeps the rect.
        val selected = picker.findViewById<RecyclerView>(R.id.recyclerViewListImageSelected)
        selected.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageView).performClick()
        AppStart.idle(500)
        val crop = picker.cropMagicView!!
        assertEquals(View.VISIBLE, crop.visibility)
        // The 64x48 photo goes into a 300x300 slot, so the crop is the largest 1:1 square, 48x48,
        // centred horizontally: left (64-48)/2 = 8, right 8+48 = 56.
        assertEquals(Rect(8, 0, 56, 48), crop.mCurrentFragment!!.getCropView().cropRect)
        crop.findViewById<View>(g3.module.cropmagic.R.id.ivApply).performClick()
        AppStart.idle()
        assertEquals(View.GONE, crop.visibility)
        start.performClick()

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE",
            shadowOf(picker).resultIntent.getStringExtra(PickImageActivity.KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE))
        // The intent carries only a marker string; the slots come back as JSON stored in Hawk
        // under the same key.
        val back = Gson().fromJson(Hawk.get<String>(PickImageActivity.KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE), ListTemplateModel::class.java)
        // The locked slot keeps its template file, resolved against the template folder, while the
        // two open slots hold the picked paths.
        assertEquals(listOf(a.path, AppUtil.getFullPath(template.path, "locked.jpg"), b.path), back.list.map { it.pathFile })
        // Only slot one went through the crop, so only it is flagged.
        assertEquals(listOf(true, false, false), back.list.map { it.isCrop })
        assertEquals(Rect(8, 0, 56, 48), back.list[0].rect)

        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        AppStart.idle()
        val editor = shadowOf(home).nextStartedActivity
        assertEquals(MainEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(template.path, editor.getStringExtra("KEY_TEMPLATE"))
    }

    @Test
    fun aVideoSlotTakesTheRangePickedForItsLength() {
        val video = TestMediaStore.video(File(TestMediaStore.folder("Movies"), "clip.mp4"), 3)
        store.addVideo(video, 1_000, 160, 120, 3_000)
        val photo = store.addPhoto(TestMediaStore.folder("DCIM/Camera"), "a.jpg", 2_000)
        // Gives the metadata retriever a 3000 ms duration for the clip.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        // As the editor's template panel asks for a clip of one second for its current slot.
        Hawk.init(app).build()
        // The slot asks for a one-second clip.
        Hawk.put(PickImageActivity.KEY_PICK_WITH_ITEM_TEMPLATE_MODEL, Gson().toJson(slot("v", 160, 120).apply { duration = 1_000 }))
        val picker = open(Intent().putExtra("KEY_PICK_IMAGE", "KEY_PICK_A_PHOTO")
            .putExtra("KEY_PICK_TYPE_MEDIA", PickImageActivity.CODE_REQUEST_TYPE_MEDIA_IMAGE_VIDEO)
            .putExtra("KEY_PICK_WITH_ITEM_TEMPLATE_MODEL", "KEY_PICK_WITH_ITEM_TEMPLATE_MODEL"), 2)
        // The photo (2000) comes before the video (1000) because the grid is newest first.
        assertEquals(listOf(photo.path, video.path), shown(picker))
        picker.findViewById<View>(R.id.pickImageTypeVideo).performClick()
        AppStart.idle(300)
        assertEquals(listOf(video.path), shown(picker))

        tap(picker, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<SeekBar>(R.id.seekBarPickArea).apply {
            // The seek bar's range is the clip length minus the slot length: 3000 - 1000 = 2000
            // ms.
            assertEquals(2_000, max)
            progress = 1_500
        }
        dialog.findViewById<View>(R.id.btnPickAreaDone).performClick()

        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertEquals(arrayListOf(video.path), result.getStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE))
        // A 1500 ms start with a 1000 ms slot ends at 2500 ms; both come back in microseconds (ms
        // times 1000).
        assertEquals(1_500_000L, result.getLongExtra(PickImageActivity.KEY_GET_DURATION_START, -1))
        assertEquals(2_500_000L, result.getLongExtra(PickImageActivity.KEY_GET_DURATION_END, -1))
    }

    // endregion

    // region rules

    @Test
    fun photosAndVideosInTwoFoldersOpenTheFolderList() {
        store.addPhoto(TestMediaStore.folder("DCIM/Camera"), "a.jpg", 1_000)
        store.addVideo(TestMediaStore.video(File(TestMediaStore.folder("Movies"), "v.mp4"), 1), 2_000, 160, 120, 1_000)
        val picker = open(Intent().putExtra("KEY_PICK_IMAGE", "KEY_PICK_MULTIPLE_PHOTO")
            .putExtra("KEY_PICK_TYPE_MEDIA", PickImageActivity.CODE_REQUEST_TYPE_MEDIA_IMAGE_VIDEO), 2)

        picker.findViewById<View>(R.id.mgImageLayoutAllFolder).performClick()
        AppStart.idle(600)
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.mgImageLayoutListFolderImageVertical).visibility)
        // Three rows: All, Camera and Movies, so a photo bucket and a video bucket each get a
        // folder.
        assertEquals(3, picker.findViewById<RecyclerView>(R.id.recyclerViewFolder).adapter!!.itemCount)
    }

    @Test
    fun theLimitInTheSettingsStopsPickingAndTheCamera() {
        val dir = TestMediaStore.folder("DCIM/Camera")
        // Times 1000, 2000 and 3000 put p3, p2 and p1 at grid positions 0, 1 and 2.
        val photos = (1..3).map { store.addPhoto(dir, "p$it.jpg", it * 1_000L) }
        Hawk.init(app).build()
        Hawk.put("HAWK_SETTING", SettingModel(app).apply { mTotalImage = 2 })
        val picker = open(Intent().putExtra("KEY_PICK_IMAGE", "KEY_PICK_MULTIPLE_PHOTO"), 3)

        (0..2).forEach { tap(picker, it) }
        assertEquals("2", picker.findViewById<TextView>(R.id.mgTvSelectSize).text.toString())
        assertEquals("You can choose up to 2 items", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        picker.findViewById<View>(R.id.mgImageImgCamera).performClick()
        assertEquals("You can choose up to 2 items", ShadowToast.getTextOfLatestToast())
        // At the limit the camera button only shows the toast; it requests no permission.
        assertNull(shadowOf(picker).lastRequestedPermission)

        // Taking one out of the picked row makes room again.
        picker.findViewById<RecyclerView>(R.id.recyclerViewListImageSelected).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.btnDeleteSave).performClick()
        // Before this the picked row was [p3, p2]; removing position 0 drops p3.
        AppStart.idle()
        assertEquals("1", picker.findViewById<TextView>(R.id.mgTvSelectSize).text.toString())
        // Position 2 is p1, so the result is [p2, p1], which is photos[1] then photos[0].
        tap(picker, 2)
        picker.findViewById<View>(R.id.mgLayoutStart).performClick()
        assertEquals(arrayListOf(photos[1].path, photos[0].path),
            shadowOf(picker).resultIntent.getStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE))
    }

    @Test
    fun videosTheEditorCannotTakeAreMarkedAndRefused() {
        val dir = TestMediaStore.folder("Movies")
        val clip = TestMediaStore.video(File(dir, "ok.mp4"), 1)
        store.addVideo(clip, 4_000, 160, 120, 1_000)
        // The copies are one real 1 s file, but the sizes and durations the store reports decide
        // support: huge is 6000 px wide, long2k is 11 minutes at 2560x1440, and short2k is 9
        // minutes.
        store.addVideo(clip.copyTo(File(dir, "huge.mp4")), 3_000, 6_000, 4_000, 1_000)
        store.addVideo(clip.copyTo(File(dir, "long2k.mp4")), 2_000, 2_560, 1_440, 11 * 60_000L)
        store.addVideo(clip.copyTo(File(dir, "short2k.mp4")), 1_000, 2_560, 1_440, 9 * 60_000L)
        Hawk.init(app).build()
        Hawk.put(PickImageActivity.KEY_PICK_WITH_ITEM_TEMPLATE_MODEL, Gson().toJson(slot("v", 160, 120).apply {
            duration = 500
            isPickDuration = false
        }))
        val picker = open(Intent().putExtra("KEY_PICK_IMAGE", "KEY_PICK_A_PHOTO")
            .putExtra("KEY_PICK_TYPE_MEDIA", PickImageActivity.CODE_REQUEST_TYPE_MEDIA_IMAGE_VIDEO)
            .putExtra("KEY_PICK_WITH_ITEM_TEMPLATE_MODEL", "KEY_PICK_WITH_ITEM_TEMPLATE_MODEL"), 4)
        // The order follows the modified times 4000, 3000, 2000, 1000.
        assertEquals(listOf("ok.mp4", "huge.mp4", "long2k.mp4", "short2k.mp4"), shown(picker).map { File(it).name })
        // The not-supported label shows only on huge and long2k, matching countVideoNotSupport.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), (0..3).map {
            grid(picker).findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.messageVideoNotSupport).visibility
        })
        assertEquals(2, picker.countVideoNotSupport)

        tap(picker, 1)
        tap(picker, 2)
        // Tapping an unsupported video neither picks it nor finishes the picker.
        assertFalse(picker.isFinishing)
        tap(picker, 3)
        assertTrue(picker.isFinishing)
        assertEquals(arrayListOf(File(dir, "short2k.mp4").path),
            shadowOf(picker).resultIntent.getStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE))
        // With isPickDuration false no range dialog opens and the start is 0.
        assertEquals(0L, shadowOf(picker).resultIntent.getLongExtra(PickImageActivity.KEY_GET_DURATION_START, -1))
    }

    @Test
    fun aVideoIsSupportedUpTo60FpsUnder5000PxAndTenMinutesFrom2k() {
        val file = TestMediaStore.video(File(TestMediaStore.folder("Movies"), "v.mp4"), 1)
        fun video(w: Int, h: Int, ms: Long, fps: Int, path: String = file.path) =
            MediaItem(1, "v", path, 1, 1, ms, w, h).apply { frameRate = fps }
        // Frame rate up to 60 is accepted even for an hour of 1080p.
        assertTrue(PickImageActivity.isSupport(video(1920, 1080, 3_600_000, 60)))
        assertFalse(PickImageActivity.isSupport(video(1920, 1080, 1_000, 61)))
        // At 4999 px wide, exactly 600000 ms passes and one ms more fails.
        assertTrue(PickImageActivity.isSupport(video(4_999, 1_000, 600_000, 30)))
        assertFalse(PickImageActivity.isSupport(video(4_999, 1_000, 600_001, 30)))
        // 5000 px in either side is refused, however short the clip.
        assertFalse(PickImageActivity.isSupport(video(1_000, 5_000, 1_000, 30)))
        // A path with no file behind it is refused even at small size.
        assertFalse(PickImageActivity.isSupport(video(640, 480, 1_000, 30, file.path + ".gone.mp4")))
    }

    @Test
    fun refusingStorageClosesThePickerAndTheNextTimeOffersTheSettings() {
        // Denying here replaces the grant made in setUp.
        shadowOf(app).denyPermissions(*PermissionConstants.listPermissionsStorage)
        val first = Robolectric.buildActivity(MainPickImageActivity::class.java,
            Intent(app, MainPickImageActivity::class.java).putExtra("KEY_PICK_IMAGE", "KEY_PICK_MULTIPLE_PHOTO")).setup().get()
        val asked = shadowOf(first).lastRequestedPermission
        assertEquals(2001, asked.requestCode)
        assertEquals(PermissionConstants.listPermissionsStorage.toList(), asked.requestedPermissions.toList())
        // The request is answered as denied for every permission asked.
        first.onRequestPermissionsResult(2001, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // A denial shows a toast and closes the picker.
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast())
        assertTrue(first.isFinishing)

        val second = Robolectric.buildActivity(MainPickImageActivity::class.java,
            Intent(app, MainPickImageActivity::class.java).putExtra("KEY_PICK_IMAGE", "KEY_PICK_MULTIPLE_PHOTO")).setup().get()
        // On the next launch the picker shows a dialog instead of asking again; its positive
        // button opens the app's details settings and finishes the picker.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(second).nextStartedActivity.action)
        assertTrue(second.isFinishing)
    }

    @Test
    fun theCameraAsksItsPermissionAndItsPhotoJoinsThePicked() {
        val photo = store.addPhoto(TestMediaStore.folder("DCIM/Camera"), "a.jpg", 1_000)
        val picker = open(Intent().putExtra("KEY_PICK_IMAGE", "KEY_PICK_MULTIPLE_PHOTO"), 1)
        tap(picker, 0)

        picker.findViewById<View>(R.id.mgImageImgCamera).performClick()
        val asked = shadowOf(picker).lastRequestedPermission
        // The camera uses its own request code, distinct from the storage one.
        assertEquals(2003, asked.requestCode)
        assertTrue(Manifest.permission.CAMERA in asked.requestedPermissions)
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        picker.onRequestPermissionsResult(2003, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // The camera app writes its photo where the media store entry says.
        val capture = shadowOf(picker).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The capture intent's output is a media store entry; TestMediaStore gives such a row a
        // file under Pictures named by its title.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val shot = File(ImageUtil().getPath(app, output)!!)
        // No camera app runs, so the test writes the photo at that path itself.
        TestMediaStore.photo(shot)
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        AppStart.idle()
        assertEquals("2", picker.findViewById<TextView>(R.id.mgTvSelectSize).text.toString())

        picker.findViewById<View>(R.id.mgLayoutStart).performClick()
        // The camera's photo is appended after the one already tapped.
        assertEquals(arrayListOf(photo.path, shot.path),
            shadowOf(picker).resultIntent.getStringArrayListExtra(PickImageActivity.KEY_GET_IMAGE))
    }

    // endregion

    // region helpers

    private fun clip(name: String, w: Int, h: Int, locked: Boolean) = ItemPhotoData().apply {
        // pathBitmap is relative to the template folder; the locked slot's path is resolved
        // against it in the Hawk result.
        pathBitmap = name
        widthBitmap = w
        heightBitmap = h
        duration = 2_000
        isLocked = locked
    }

    /**
     * A photo slot keyed by md5PathFileOld with the given size; callers adjust duration and
     * isPickDuration.
     */
    private fun slot(name: String, w: Int, h: Int) = ItemTemplateModel().apply {
        typeTemplateModel = TypeTemplateModel.PHOTO
        md5PathFileOld = name
        widthBitmap = w
        heightBitmap = h
        duration = 2_000
    }

    private fun open(intent: Intent, items: Int): MainPickImageActivity {
        // Setting the class here means callers build intents with extras only.
        intent.setClass(app, MainPickImageActivity::class.java)
        return loaded(Robolectric.buildActivity(MainPickImageActivity::class.java, intent).setup().get(), items)
    }

    /** Idles until the loaders (cursor loaders, the video pass on a coroutine) put [items] on the grid. */
    private fun loaded(picker: MainPickImageActivity, items: Int): MainPickImageActivity {
        // The deadline is wall-clock time, so it covers real background threads (cursor loaders,
        // the coroutine) and not only the Robolectric clock.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            AppStart.idle(100)
            // Both checks are needed: the loading layout can disappear before the video pass adds
            // its items.
            if (picker.mgLayoutLoading?.visibility == View.GONE && grid(picker).adapter?.itemCount == items) {
                // The extra idle lets the new items get view holders before tests look them up.
                AppStart.idle(300)
                return picker
            }
            // The short real sleep gives background loaders time to post their results.
            Thread.sleep(20)
        }
        // Reports the count actually shown when the deadline passes.
        throw AssertionError("the picker shows ${grid(picker).adapter?.itemCount} items, not $items")
    }

    private fun grid(picker: Activity) = picker.findViewById<RecyclerView>(R.id.recyclerViewDetail)

    /**
     * Reads the activity's own list, so items off screen or without holders are still included.
     */
    private fun shown(picker: MainPickImageActivity) = picker.currentListDetailAllMedia.map { it.path }

    private fun tap(picker: Activity, position: Int) {
        // The position must already be laid out; idling afterwards runs whatever the click posted.
        grid(picker).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppStart.idle()
    }

    // endregion
}
