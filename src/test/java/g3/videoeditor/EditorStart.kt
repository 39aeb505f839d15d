package g3.videoeditor

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.Surface
import android.view.SurfaceHolder
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import g3.version2.CustomTimelineVideo
import g3.version2.popup.PopupExportResolution
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videov2.direct.activity.DirectUiHomeActivity
import org.robolectric.RuntimeEnvironment
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.util.WeakHashMap
import javax.imageio.ImageIO

/**
 * Opens the editor as the program does: home -> "Create now" -> photo picker -> its result
 * (KEY_GET_IMAGE) -> MainEditorActivity, and waits until the timeline is built.
 */
object EditorStart {
    private val colors = arrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN)

    /** [n] JPEG photos of [width]x[height], each one solid colour, in the app's files dir. */
    fun photoFiles(n: Int, width: Int = 320, height: Int = 240): ArrayList<String> {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "test_photos").apply { mkdirs() }
        val paths = ArrayList<String>()
        for (i in 0 until n) {
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply {
                color = colors[i % colors.size]
                fillRect(0, 0, width, height)
                dispose()
            }
            val file = File(dir, "photo_${i}_${width}x$height.jpg")
            ImageIO.write(image, "jpg", file)
            paths.add(file.absolutePath)
        }
        return paths
    }

    /**
     * The device as the editor expects it: storage permissions granted (home and the editor check
     * them) and OpenGL ES 2 reported (GPUImage, made by the editor's filter panel, checks it).
     */
    fun grantStorage() {
        val app = RuntimeEnvironment.getApplication()
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
        )
    }

    /** From [home]: "Create now", then the picker returns [paths] as it would. */
    fun pick(home: DirectUiHomeActivity, paths: ArrayList<String>): MainEditorActivity {
        home.uiHomeBgCreateVideo!!.performClick()
        AppStart.idle()
        val shadowHome = shadowOf(home)
        val pick = shadowHome.nextStartedActivityForResult
            ?: throw AssertionError("Create now started nothing")
        check(pick.intent.component?.className == MainPickImageActivity::class.java.name) {
            "Create now started ${pick.intent.component}"
        }
        check(pick.intent.getStringExtra("KEY_PICK_IMAGE") == "KEY_PICK_MULTIPLE_PHOTO")
        shadowHome.nextStartedActivity // the picker's start, handled here
        shadowHome.receiveResult(
            pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("KEY_GET_IMAGE", paths)
        )
        AppStart.idle()
        return follow(home, paths.size)
    }

    /**
     * Starts the editor [from] asked for last, gives it its display surface and waits until it
     * loaded its [clips] clips (see [ready]); frame 0 is drawn.
     */
    fun follow(from: Activity, clips: Int): MainEditorActivity {
        pauseAll() // editors of earlier tests stop moving the shared playhead
        val editor = AppStart.follow(from, MainEditorActivity::class.java)
        ready(editor, clips)
        editor.refreshDraw()
        return editor
    }

    /**
     * The editor closed: [home] comes back to the front (stopped while the editor was over it,
     * then restarted and resumed, as the system does).
     */
    fun returnHome(home: DirectUiHomeActivity) {
        InstrumentationRegistry.getInstrumentation().apply {
            callActivityOnPause(home)
            callActivityOnStop(home)
            callActivityOnRestart(home)
            callActivityOnStart(home)
            callActivityOnResume(home)
        }
        AppStart.idle()
    }

    /**
     * Lets [ms] of real time pass for the editor's threads (preview, export, FFmpeg) while the
     * main looper runs, its clock kept in step with the real one.
     */
    fun run(ms: Long) {
        val start = System.currentTimeMillis()
        var idled = 0L
        while (true) {
            val elapsed = System.currentTimeMillis() - start
            if (elapsed > idled) {
                AppStart.idle(elapsed - idled)
                idled = elapsed
            } else {
                AppStart.idle()
            }
            if (elapsed >= ms) break
            Thread.sleep(5)
        }
    }

    /**
     * Lets real time pass (see [run]) until [done] holds, at most [timeoutMs]; fails naming [what].
     * For work the editor does on its own threads (panels built in the background, exports).
     */
    fun until(what: String, timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            run(50)
        }
    }

    /**
     * Pauses the preview of every editor opened here, as its onPause does when it leaves the
     * screen. A preview left playing (a reopened project plays itself) goes on moving the shared
     * playhead, CustomViewMain.indexFrame, in the tests that run after it: call this in @After
     * (and in @Before, for editors other classes left playing).
     */
    fun pauseAll() {
        for (editor in surfaces.keys.toList()) editor.pausePreview(null, "test end")
    }

    /** A slow finger drag over the editor's timeline from its start until the playhead is at [frame]. */
    fun seek(frame: Int) {
        val view = CustomTimelineVideo.horizontalScrollView!!
        view.scrollTo(0, 0)
        run(300)
        // The first step only starts the drag (past the touch slop); the rest scrolls.
        val slop = ViewConfiguration.get(view.context).scaledTouchSlop + 1f
        val dx = frame.toFloat() * (CustomTimelineVideo.maxHorizontal - view.width) / CustomViewMain.totalFrame
        val y = view.height / 2f
        val x = view.width - 1f
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, time: Long, px: Float) {
            val event = MotionEvent.obtain(t, time, action, px, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, t, x)
        send(MotionEvent.ACTION_MOVE, t + 500L, x - slop)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, t + 500L + i * 500L, x - slop - dx * i / 10)
        send(MotionEvent.ACTION_UP, t + 7000L, x - slop - dx)
        run(600)
    }

    /**
     * Back (closing the open panels first) -> "leave without saving?" -> No -> "archive the
     * project?" -> Yes: the project is written and the editor closes; its progress runs on timers,
     * so the main looper's clock is moved on faster than real time.
     */
    fun archive(editor: MainEditorActivity) {
        while (runCatching { editor.popupBackMainEditor.isShowing }.getOrNull() != true) {
            editor.btnBack.performClick()
            run(300)
        }
        editor.popupBackMainEditor.findViewById<View>(R.id.btnNoPopupBackMainEditor).performClick()
        run(300)
        editor.mPopupArchiveProject!!.archiveBtnYes.performClick()
        until("the editor to close after saving") { AppStart.idle(500); editor.isFinishing }
    }

    /** The centre pixel of the editor's preview. */
    fun centre() = screen.let { it.getPixel(it.width / 2, it.height / 2) }

    /** Save -> 360p -> Save: the export runs to the save-done screen (returned) or to [until]. */
    fun export(editor: MainEditorActivity, until: () -> Boolean = { false }, timeoutMs: Long = 120_000): Intent? {
        editor.btnSave.performClick()
        run(400)
        val popup = ShadowDialog.getLatestDialog() as PopupExportResolution
        popup.btn360p!!.performClick()
        popup.btnSavePopupExportResolution!!.performClick()
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end && !until()) {
            run(200)
            saveDone(editor)?.let { return it }
        }
        return null
    }

    /** The save-done screen if the editor started it (home may have asked for a permission before). */
    fun saveDone(editor: MainEditorActivity): Intent? =
        generateSequence { shadowOf(editor).nextStartedActivity }
            .firstOrNull { it.component?.className == DirectSaveDoneActivity::class.java.name }

    /** Taps the newest of [home]'s recent projects, its list laid out as the screen would. */
    fun openRecent(home: DirectUiHomeActivity) {
        val list = home.rcViewProjectHome!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 300)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppStart.idle()
    }

    /** The preview surface of the editor opened last. */
    lateinit var surface: Screen
    private val surfaces = WeakHashMap<MainEditorActivity, Screen>()

    /**
     * The preview's pixels in the editor opened last (drawn in GraphicsMode NATIVE). Assigning
     * [surface]'s result, as older callers do, changes nothing.
     */
    var screen: Bitmap
        get() = surface.screen
        set(@Suppress("UNUSED_PARAMETER") value) {}

    /**
     * A display surface, as the system gives a SurfaceView: a canvas drawing into [screen], the
     * size of the video (Video.widthHeightVideo) at each draw.
     */
    class Screen : SurfaceHolder {
        var screen: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            private set
        private var canvas = Canvas(screen)
        override fun addCallback(callback: SurfaceHolder.Callback?) {}
        override fun removeCallback(callback: SurfaceHolder.Callback?) {}
        override fun isCreating() = false
        @Deprecated("Deprecated in Java")
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        override fun lockCanvas(): Canvas {
            val width = maxOf(1, Video.widthHeightVideo.width)
            val height = maxOf(1, Video.widthHeightVideo.height)
            if (screen.width != width || screen.height != height) {
                screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                canvas = Canvas(screen)
            }
            return canvas
        }
        override fun lockCanvas(dirty: Rect?): Canvas = lockCanvas()
        override fun unlockCanvasAndPost(canvas: Canvas) {}
        override fun getSurfaceFrame() = Rect(0, 0, screen.width, screen.height)
        override fun getSurface(): Surface? = null
    }

    /**
     * Robolectric's SurfaceView has no surface (no callbacks, no canvas): this creates one for the
     * editor's preview (CameraGSurfaceView), as the system does once the window shows.
     */
    fun surface(editor: MainEditorActivity): Bitmap {
        val holder = surfaces[editor] ?: Screen().also {
            surfaces[editor] = it
            editor.cameraGSurfaceView.surfaceCreated(it)
            editor.cameraGSurfaceView.surfaceChanged(it, PixelFormat.RGBA_8888, editor.cameraGSurfaceView.width, editor.cameraGSurfaceView.height)
        }
        surface = holder
        return holder.screen
    }

    /** Home, then the editor with [photos] new photos (or the given [paths]), timeline built. */
    fun open(photos: Int = 3, paths: ArrayList<String> = photoFiles(photos)): MainEditorActivity {
        grantStorage()
        return pick(AppStart.home(), paths)
    }

    /**
     * Idles the main looper until the editor loaded its [clips] clips (the loading runs on a
     * coroutine and posts back) and its loading popup is gone. A saved project's data is applied
     * at the first draw, so the editor gets its display surface first if it has none; once it is
     * applied the editor plays the project (tap btnPlay to pause).
     */
    fun ready(editor: MainEditorActivity, clips: Int, timeoutMs: Long = 30_000): MainEditorActivity {
        surface(editor)
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            AppStart.idle(100)
            val list = editor.customViewMain.managerPhotos?.controllerPhotos?.listItemPhoto
            // A saved project is done once its stored data is applied: the editor then plays it.
            val applied = editor.typeProject != TypeProjectVideo.PROJECT || !editor.isPause()
            if (list != null && list.size == clips && editor.popupLoading?.isShowing != true && applied) {
                AppStart.idle(500)
                return editor
            }
            Thread.sleep(20)
        }
        throw AssertionError(
            "the editor did not load $clips clips: " +
                "${editor.customViewMain.managerPhotos?.controllerPhotos?.listItemPhoto?.size}, finishing = ${editor.isFinishing}"
        )
    }

    /**
     * The device's shared media store as far as the app's exports use it (AppUtil.copyToPublic):
     * an inserted row is a file at RELATIVE_PATH/DISPLAY_NAME of the external storage, written
     * through openOutputStream. Returns the files inserted.
     */
    fun gallery(): ArrayList<File> = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY).files

    class Gallery : ContentProvider() {
        val files = ArrayList<File>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val relative = values?.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).orEmpty()
            val dir = if (relative.startsWith("/")) File(relative) else File(Environment.getExternalStorageDirectory(), relative)
            dir.mkdirs()
            files.add(File(dir, values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "${files.size + 1}"))
            return ContentUris.withAppendedId(uri, files.size.toLong())
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files[(ContentUris.parseId(uri) - 1).toInt()], ParcelFileDescriptor.parseMode(mode))
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }
}
