/*
 * Shows a grid of fonts in a popup and applies the tapped font to the current text sticker. The
 * list is built off the main thread by addFont, which merges two placeholder blanks, bundled asset
 * fonts and fonts unpacked into app storage, then copies the result into the adapter on the UI
 * thread. Entry 0 opens the online font view, and each other entry passes its path and position to
 * the sticker controller. Selection is restored from the sticker's stored indexFont, so list
 * positions must stay stable between builds.
 */
package g3.version2.text

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.BaseUI
import g3.version2.text.font.CustomTextLayoutFont
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.FontTextStickerAdapter
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import java.io.File
import java.io.IOException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibKotlin

/**
 * danh sách font
 */
class PopupTextFont(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    /**
     * Created in onCreate. Every later call reaches it through safe calls or !!, so onCreate must
     * run first.
     */
    private var fontTextStickerAdapter: FontTextStickerAdapter? = null
    private var recyclerViewListFontTextSticker: RecyclerView? = null
    val tag = "PopupTextColor"
    val arrayList = ArrayList<String>()

    /**
     * Rebuilds the shared arrayList from scratch: blanks and asset fonts first, then downloaded
     * fonts. It returns a copy of the field, so callers that keep the result do not share it with
     * later calls.
     */
    @Synchronized
    private fun addFont(): ArrayList<String> {
        // Clearing first lets repeated calls, from onCreate and from the online font callback,
        // rebuild the list without duplicating entries.
        arrayList.clear()

        // font from asset
        initListFont(
            mainEditorActivity!!,
            "FontTextSticker"
        )

        // font from internal storage
        val fontInternal = getAllFontDownload()
        arrayList.addAll(fontInternal)
        return ArrayList(arrayList)
    }

    /**
     * font khi tải từ server về
     */
    private fun getAllFontDownload(): ArrayList<String> {
        val listFontInternal = ArrayList<String>()
        // Downloaded fonts sit three levels below this root: unzip folder, then font folder, then
        // font files. Only file paths at the third level are collected.
        val folderRootDownload = File(
            mainEditorActivity!!.filesDir,
            CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP
        )
        if (folderRootDownload.exists()) {
            val listNameFolder =
                folderRootDownload.list() // tên folder khi unzip
            for (name in listNameFolder) {
                // The folder name is appended directly to the constant, with no separator
                // inserted, while deeper levels are joined with "/".
                val listFile = File(
                    mainEditorActivity!!.filesDir,
                    CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP + name
                ).list()
                for (nameFontFolder in listFile) {
                    val listFontOfDownload = File(
                        mainEditorActivity!!.filesDir,
                        CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP + name + "/" + nameFontFolder
                    ).list()
                    for (i in listFontOfDownload.indices) {
                        val listF = File(
                            mainEditorActivity!!.filesDir,
                            CustomTextLayoutFont.INTERNAL_FONT_FOLDER_UNZIP + name + "/" + nameFontFolder + "/" + listFontOfDownload[i]
                        )
                        try {
                            // Stores the full file path, so these entries can be told apart from
                            // asset entries by their missing "assets" prefix.
                            listFontInternal.add(listF.path)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
        return listFontInternal
    }

    private fun initListFont(context: MainEditorActivity, pathFolder: String): ArrayList<String> {
        // Together with the insert at index 0, this leaves two blank entries ahead of the assets.
        // For assets a.ttf and b.ttf the list is "", "", "assetsFontTextSticker/a.ttf",
        // "assetsFontTextSticker/b.ttf".
        arrayList.add("")
        // A failed asset listing becomes an empty array, so the list still gets its two blanks and
        // the downloaded fonts.
        val FILE_LIST: Array<String> = try {
            context.assets.list(pathFolder)!!
        } catch (e: IOException) {
            e.printStackTrace()
            arrayOf()
        }

        if (FILE_LIST.isNotEmpty()) {
            var key: String
            for (i in FILE_LIST.indices) {
                key = pathFolder + "/" + FILE_LIST[i]
                // The key is appended straight after "assets" with no slash, giving paths like
                // "assetsFontTextSticker/x.ttf".
                arrayList.add("assets$key")
            }
        }
        arrayList.add(0, "") // empty string to add select none in down load
        return arrayList
    }

    private fun showListFontOnline() {
        // createView takes a callback, and each time it runs the whole list is rebuilt on the UI
        // thread. Fonts added under the download folder then show up in the grid.
        mainEditorActivity!!.customTextLayoutFont!!.createView { pathFolder ->
            mainEditorActivity.runOnUiThread {
                fontTextStickerAdapter!!.listData.clear()
                fontTextStickerAdapter!!.listData.addAll(addFont())
                val customViewMain: CustomViewMain? = mainEditorActivity.customViewMain
                if (customViewMain != null) {
                    if (customViewMain.controllerTextSticker != null) {
                        val itemSticker = customViewMain.controllerTextSticker.itemSticker
                        if (itemSticker != null) {
                            val itemStickerData = itemSticker.itemStickerData
                            if (itemStickerData != null) {
                                // The stored index is a list position, because item clicks pass
                                // their position to setTypeFace. It only stays valid while the
                                // list order is unchanged.
                                val indexFont: Int = itemStickerData.indexFont
                                fontTextStickerAdapter?.selectPosition(indexFont)
                            }
                        }
                    }
                }
                fontTextStickerAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }


    /**
     * Selects the current sticker's font in the list.
     */
    public override fun fillData() {
        // This reads indexFont from the controller, while notifyChange and the load in onCreate
        // read it from the item sticker's data.
        val indexFont: Int = mainEditorActivity!!.customViewMain.controllerTextSticker.indexFont
        MyLog.d("LOC_VP_FONT", "indexFont=$indexFont")
        fontTextStickerAdapter?.setIndexSelected1(indexFont, false)
        fontTextStickerAdapter?.selectPosition(indexFont)
        fontTextStickerAdapter?.notifyDataSetChanged()
        // Scrolls so the selected font is visible when the popup opens.
        recyclerViewListFontTextSticker?.scrollToPosition(indexFont)
    }

    /**
     * Selects the font of the current sticker item.
     */
    fun notifyChange() {
        // Any null along the chain leaves the current selection unchanged.
        val integer: Int? =
            mainEditorActivity?.customViewMain?.controllerTextSticker?.itemSticker?.itemStickerData?.indexFont
        if (integer != null) {
            fontTextStickerAdapter?.selectPosition(integer)
        }
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

    override fun onBack() {
        // Resets the highlight to the first entry before the base class handles going back.
        fontTextStickerAdapter?.selectPosition(0)
        fontTextStickerAdapter?.notifyDataSetChanged()
        super.onBack()
    }

    override fun onCreate() {
        // INVISIBLE hides the button but keeps its space in the layout.
        btnApplyForAll?.setVisibility(View.INVISIBLE)
        recyclerViewListFontTextSticker =
            layout?.findViewById<RecyclerView>(R.id.recyclerViewListFontTextSticker)
        // Each cell is about a fifth of the screen width, and itemSize is half of that. For
        // example, a w of 200 gives an itemSize of 100.
        val w: Float? = mainEditorActivity?.let { AppUtil.getWidthScreen(it) * 0.20833333F }
        val itemSize: Int? =
            if (w != null) ((w / 2).toInt() as? Int) else null
        // The adapter starts empty, and the coroutine below fills it once the font list is built.
        fontTextStickerAdapter = FontTextStickerAdapter(
            mainEditorActivity!!,
            ArrayList(),
            w!!.toInt(),
            itemSize!!
        )
        fontTextStickerAdapter!!.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                mainEditorActivity!!.pausePreview(null, javaClass.name + " Item font click")
                // Position 0 is the blank entry that opens the online font view. It needs a
                // network connection, and without one only a toast is shown.
                if (position == 0) {
                    if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity)) {
                        mainEditorActivity.customTextLayoutFont!!.visibility = View.VISIBLE
                        showListFontOnline()
                    } else {
                        Toast.makeText(
                            mainEditorActivity,
                            mainEditorActivity.resources.getString(
                                R.string.general_util_no_internet
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    val customViewMain: CustomViewMain? = mainEditorActivity.customViewMain
                    if (customViewMain != null) {
                        if (customViewMain.controllerTextSticker != null) {
                            // Position 1 is also blank, so it passes an empty path to setTypeFace.
                            val path = fontTextStickerAdapter?.listData!![position]
                            customViewMain.controllerTextSticker.setTypeFace(path, position)
                        }
                    }
                    // Redraws the timeline preview so the new typeface is visible.
                    mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                }
            }
        })
        recyclerViewListFontTextSticker?.setAdapter(fontTextStickerAdapter)
        // Four columns per row.
        recyclerViewListFontTextSticker?.setLayoutManager(GridLayoutManager(mainEditorActivity, 4))

        // tạo list font truyền vào adapter
        GlobalScope.launch {
            val listNameFont = addFont()
            mainEditorActivity.runOnUiThread {
                fontTextStickerAdapter!!.listData.clear()
                fontTextStickerAdapter!!.listData.addAll(listNameFont)
                val customViewMain: CustomViewMain? = mainEditorActivity.customViewMain
                val integer: Int? =
                    customViewMain?.controllerTextSticker?.itemSticker?.itemStickerData?.indexFont
                // After loading, this highlights the current sticker's font.
                fontTextStickerAdapter!!.selectPosition(integer!!)
                fontTextStickerAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun show() {
        // Selection is refreshed before the base class shows the popup, so it opens on the current
        // font.
        fillData()
        super.show()
    }


}
