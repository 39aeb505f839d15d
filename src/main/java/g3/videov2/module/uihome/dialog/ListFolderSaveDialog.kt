/*
 * Lets the user browse the folders under the device's Movies directory, create a new subfolder and
 * pick one as the save location. Browsing state is the single path in mPathSaveFolder: tapping a
 * list row moves it down one level, back moves it up, and each change reloads mArrListFolder,
 * which the adapter displays. A create-folder panel swaps places with the list panel. Confirming
 * writes the chosen path into the SettingModel stored by Hawk under "HAWK_SETTING", reports it to
 * the registered listener and closes the dialog.
 */
package g3.videov2.module.uihome.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.SettingFolderAdapter
import g3.videov2.module.uihome.entities.FolderModel
import g3.videov2.module.uihome.entities.SettingModel
import zensaria.util.UtilDialog
import java.io.File
import java.io.IOException

class ListFolderSaveDialog : Dialog {
    private val mActivity: UiHomeActivity
    lateinit var uiSettingLayoutNewFolder: LinearLayout
    lateinit var uiSettingRcvListFolder: RecyclerView
    lateinit var uiSettingTvFullPathCreateFolder: TextView
    lateinit var uiSettingTvPathSelect: TextView
    lateinit var uiSettingLayoutFolderEmpty: LinearLayout
    lateinit var uiSettingImgBackFolder: ImageView
    lateinit var uiSettingTvSaveToThisFolder: TextView
    lateinit var uiSettingImgCreateFolder: ImageView
    lateinit var uiSettingImgBackNewFolder: ImageView
    lateinit var uiSettingTvCreateNewFolder: TextView
    lateinit var uiSettingEditTextCreateFolder: AppCompatEditText
    lateinit var uiSettingLayoutListFolderRoot: LinearLayout
    private var mSettingModel: SettingModel? = null
    /**
     * Root of the browser. Browsing starts here, and back navigation dismisses the dialog instead
     * of going above it.
     */
    val mPathOnly =
        Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_MOVIES
    /**
     * Current folder. It only changes through row taps, folder creation and back navigation, so it
     * always stays at or below mPathOnly.
     */
    var mPathSaveFolder = mPathOnly
    var mListFolderSaveListener: ListFolderSaveListener? = null
    /**
     * The adapter keeps this same list instance, so it is cleared and refilled in place rather
     * than reassigned.
     */
    var mArrListFolder: ArrayList<FolderModel> = ArrayList()
    var mSettingFolderAdapter: SettingFolderAdapter? = null

    /**
     * Uses a fullscreen no-title theme so the dialog covers the whole screen.
     */
    constructor(mActivity: UiHomeActivity) : super(
        mActivity,
        android.R.style.Theme_Black_NoTitleBar_Fullscreen
    ) {
        this.mActivity = mActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.setting_dialog_list_folder)

        // The view fields are lateinit, so every one must be bound before initListFolder or
        // onClick touch them.
        uiSettingLayoutNewFolder = findViewById(R.id.uiSettingLayoutNewFolder)
        uiSettingRcvListFolder = findViewById(R.id.uiSettingRcvListFolder)
        uiSettingTvFullPathCreateFolder = findViewById(R.id.uiSettingTvFullPathCreateFolder)
        uiSettingTvPathSelect = findViewById(R.id.uiSettingTvPathSelect)
        uiSettingLayoutFolderEmpty = findViewById(R.id.uiSettingLayoutFolderEmpty)
        uiSettingImgBackFolder = findViewById(R.id.uiSettingImgBackFolder)
        uiSettingTvSaveToThisFolder = findViewById(R.id.uiSettingTvSaveToThisFolder)
        uiSettingImgCreateFolder = findViewById(R.id.uiSettingImgCreateFolder)
        uiSettingImgBackNewFolder = findViewById(R.id.uiSettingImgBackNewFolder)
        uiSettingTvCreateNewFolder = findViewById(R.id.uiSettingTvCreateNewFolder)
        uiSettingEditTextCreateFolder = findViewById(R.id.uiSettingEditTextCreateFolder)
        uiSettingLayoutListFolderRoot = findViewById(R.id.uiSettingLayoutListFolderRoot)

        // Hawk is initialised before the read. If nothing is stored yet, a fresh SettingModel
        // built from the activity is used.
        Hawk.init(mActivity).build()
        mSettingModel = Hawk.get("HAWK_SETTING", SettingModel(mActivity))

        initListFolder()
        onClick()
    }

    private fun initListFolder() {
        // The adapter is created first so that the first listing's notifyDataSetChanged reaches
        // it.
        initAdapter()
        getAllFileInPath(mPathSaveFolder)
    }

    private fun initAdapter() {
        // The row callback takes the tapped index into mArrListFolder, descends into that folder
        // and reloads the list.
        mSettingFolderAdapter = SettingFolderAdapter(mArrListFolder) { pos: Int ->
            mPathSaveFolder = mArrListFolder[pos].folderPath
            getAllFileInPath(mPathSaveFolder)
        }
        uiSettingRcvListFolder.adapter = mSettingFolderAdapter
    }

    /**
     * Shows pathStart in both path labels and rebuilds mArrListFolder with the visible subfolders
     * of pathStart. The empty view is shown when listFiles returns null (not a directory or
     * unreadable), returns no entries, or returns only plain files and dot-named folders.
     */
    private fun getAllFileInPath(pathStart: String) {
        uiSettingTvPathSelect.text = pathStart
        uiSettingTvFullPathCreateFolder.text = pathStart
        val directory = File(pathStart)
        val files = directory.listFiles()
        mArrListFolder.clear()
        if (files.isNullOrEmpty().not()) {
            uiSettingRcvListFolder.visibility = View.VISIBLE
            uiSettingLayoutFolderEmpty.visibility = View.GONE
            if (files != null) {
                for (file in files) {
                    // Hidden folders are skipped
                    if (file.isDirectory && file.name.startsWith(".").not()) {
                        mArrListFolder.add(FolderModel(file.name, file.absolutePath))
                    }
                }
            }
            // The directory had entries, but none of them was a visible folder, so the empty state
            // is shown after all.
            if (mArrListFolder.isNullOrEmpty()) {
                uiSettingRcvListFolder.visibility = View.GONE
                uiSettingLayoutFolderEmpty.visibility = View.VISIBLE
            }
        } else {
            uiSettingRcvListFolder.visibility = View.GONE
            uiSettingLayoutFolderEmpty.visibility = View.VISIBLE
        }
        mSettingFolderAdapter?.notifyDataSetChanged()
    }

    /**
     * Every back press is consumed and sent to onBackClick, so back closes the create panel or
     * moves up a level before it closes the dialog. Other keys return false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick()
            return true
        }
        return false
    }

    private fun onClick() {
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingImgBackFolder,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, event: MotionEvent) {
                    onBackClick()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingTvSaveToThisFolder,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, event: MotionEvent) {
                    // Stores the current folder in the model, persists the model under the same
                    // key it was read from, and then notifies the listener.
                    mSettingModel?.mPathSave = mPathSaveFolder
                    Hawk.put("HAWK_SETTING", mSettingModel)
                    mListFolderSaveListener?.onPathSave(mPathSaveFolder)
                    dismiss()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingImgCreateFolder,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, event: MotionEvent) {
                    showMakeFolder()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingImgBackNewFolder,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, event: MotionEvent) {
                    hideMakeFolder()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingTvCreateNewFolder,
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, event: MotionEvent) {
                    // Empty names get a toast. Otherwise the name is appended to the current
                    // folder, so for example ".../Movies" plus "Trips" gives ".../Movies/Trips".
                    val nameFolder = uiSettingEditTextCreateFolder.text.toString()
                    if (nameFolder.isEmpty()) {
                        Toast.makeText(
                            mActivity,
                            mActivity.resources.getString(R.string.setting_no_name_folder),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val file = File("$mPathSaveFolder/$nameFolder")
                        if (file.exists().not()) {
                            try {
                                // A false result from mkdirs is turned into an IOException so that
                                // it shows the same error toast as a thrown one.
                                if (file.mkdirs().not()) throw IOException()
                                // On success the browser moves into the new folder, and
                                // hideMakeFolder clears the name field for the next use.
                                mPathSaveFolder = file.absolutePath
                                getAllFileInPath(mPathSaveFolder)
                                hideMakeFolder()
                            } catch (e: IOException) {
                                Toast.makeText(
                                    mActivity,
                                    mActivity.resources.getString(R.string.setting_folder_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                mActivity,
                                mActivity.resources.getString(R.string.setting_folder_exists),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }

    /**
     * Back steps out of the create panel first. Otherwise it closes at the root, where the path is
     * compared ignoring case, or moves to the parent folder.
     */
    private fun onBackClick() {
        if (uiSettingLayoutNewFolder.visibility == View.VISIBLE) {
            hideMakeFolder()
        } else {
            if (mPathSaveFolder.equals(mPathOnly, true)) {
                dismiss()
            } else {
                // Move up to the parent folder
                val lastIndex: Int = mPathSaveFolder.lastIndexOf('/')
                // The backward search starts at lastIndex itself, so it finds the same slash. The
                // substring therefore drops only the last segment: ".../Movies/Trips" becomes
                // ".../Movies".
                val previousIndex = mPathSaveFolder.lastIndexOf('/', lastIndex)
                mPathSaveFolder = mPathSaveFolder.substring(0, previousIndex)
                getAllFileInPath(mPathSaveFolder)
            }
        }
    }

    /**
     * The list and create panels are shown one at a time. onBackClick reads the create panel's
     * visibility to decide what back does.
     */
    private fun showMakeFolder() {
        uiSettingLayoutListFolderRoot.visibility = View.GONE
        uiSettingLayoutNewFolder.visibility = View.VISIBLE
    }

    private fun hideMakeFolder() {
        uiSettingLayoutListFolderRoot.visibility = View.VISIBLE
        uiSettingLayoutNewFolder.visibility = View.GONE
        // Clears the typed name so that reopening the panel starts empty.
        uiSettingEditTextCreateFolder.setText("")
    }

    fun setCallbackListFolderSaveListener(callback: ListFolderSaveListener) {
        mListFolderSaveListener = callback;
    }

    /**
     * Receives the confirmed folder path once, just before the dialog dismisses itself.
     */
    interface ListFolderSaveListener {
        fun onPathSave(path: String)
    }
}
