/*
 * Shows one category of video effects as a five-column grid and turns a tap into a new effect on
 * the editor timeline. The host must call init before the view is created. onViewCreated then
 * reads the controllers from the activity, prepares the FOLDER_EFFECT download folder and builds
 * the EffectDataAdapter with two click handlers. Local taps go through itemClickLocal, which picks
 * a per-category manager by folder name and has findAndNewItem create the matching effect. Server
 * taps go through itemClickSever and downloadEffect, which reuse a cached .m4v file or fetch it,
 * and add a timeline item only when the file was already on disk.
 */
package g3.version2.effects.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.version2.effects.ControllerEffects
import g3.version2.effects.PopupEffectAdd
import g3.version2.effects.adapter.EffectDataAdapter
import g3.version2.effects.define.ItemEffect
import g3.version2.effects.define.ItemVideoEffect
import g3.version2.effects.define.bodyeffects.body.ManagerItemCateBodyEffect
import g3.version2.effects.define.videoeffects.basic.ManagerItemBasicEffect
import g3.version2.effects.define.videoeffects.bling.ManagerItemBlingEffect
import g3.version2.effects.define.videoeffects.comic.ManagerItemComicEffect
import g3.version2.effects.define.videoeffects.dark.ManagerItemDarkEffect
import g3.version2.effects.define.videoeffects.glitch.ManagerItemGlitchEffect
import g3.version2.effects.define.videoeffects.party.ManagerItemPartyEffect
import g3.version2.effects.define.videoeffects.split.ManagerItemSplitEffect
import g3.version2.effects.define.videoeffects.variety.ManagerItemVarietyEffect
import g3.version2.effects.entities.EffectData
import g3.version2.effects.entities.ItemDataEffect
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.text.font.TextOnDownloadFile
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil
import java.io.File
import lib.mylibutils.MyLog
import lib.mylibutils.UtilLibKotlin

/**
 * Needs init(...) before its view is created; otherwise checkNull fails in onViewCreated and no
 * adapter is set on the grid.
 */
class PageEffectFragment : Fragment() {

    /**
     * Host editor supplied by init; later steps reach the effect controllers, the preview and the
     * UI thread through it.
     */
    private var mainEditorActivity: MainEditorActivity? = null
    /**
     * Filled in onViewCreated from the activity's customViewMain, so it stays null until the view
     * exists; itemClickLocal and the server success path dereference it with !!.
     */
    private var controllerVideoEffects: ControllerEffects? = null
    /**
     * Also taken in onViewCreated; findAndNewItem and newItemLocal force-unwrap it.
     */
    private var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    private var popupEffectAdd: PopupEffectAdd? = null
    private var effectData: EffectData? = null
    private var itemDataEffect: ItemDataEffect? = null
    /**
     * Built in initAdapter and null until the view has been created; the download callbacks look
     * up each cell's views through its managerDownload.
     */
    var effectDataAdapter: EffectDataAdapter? = null
    /**
     * Absolute path of filesDir/FOLDER_EFFECT, set in onViewCreated; downloadEffect prefixes every
     * folder and file path with it.
     */
    private var mPathFolderDownload = ""
    /**
     * Adapter positions that have had a server download started; each position is stored at most
     * once.
     */
    private val listStackPositionDownload = ArrayList<Int>()
    /**
     * Written into the cell's progress bar when a download completes; nothing in this class
     * changes it from 0.
     */
    var progress: Int = 0

    /**
     * Runs on every construction, so creating a new page drops progress bars registered by earlier
     * pages in the shared companion map.
     */
    init {
        managerDownload.clear()
    }

    /**
     * True only when init has supplied all four references; the controllers read in onViewCreated
     * are not checked here.
     */
    private fun checkNull(): Boolean {
        if (mainEditorActivity == null) return false
        if (popupEffectAdd == null) return false
        if (itemDataEffect == null) return false
        if (effectData == null) return false
        return true
    }

    /**
     * Returns filesDir/FOLDER_EFFECT, creating it with any parents when missing; the companion
     * overload does the same for a caller-chosen folder name.
     */
    private fun createSaveFolderFontDownload(mAct: Activity): String {
        val file = File(mAct.filesDir, "FOLDER_EFFECT")
        if (file.exists() == false) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    // isDownload is true when the file was fetched from the server, false when it already existed
    private fun downloadEffect(
        linkDownloadFull: String,
        nameFolder: String,
        nameFile: String,
        onSuccess: (pathFileEffect: String, pathFolderEffect: String, isDownload:Boolean) -> Unit,
        onFail: () -> Unit
    ) {
        // Files live at <download folder>/<category folder>/<nameFile>.m4v, so for category
        // "Glitch" and name "g1" the file is FOLDER_EFFECT/Glitch/g1.m4v under filesDir.
        val pathFolderEx = "$mPathFolderDownload/$nameFolder"
        val pathFileEx = "$mPathFolderDownload/$nameFolder/$nameFile"+".m4v"
        MyLog.d("downloadEffect","pathFolderEx = $pathFolderEx")
        MyLog.d("downloadEffect","pathFileEx = $pathFileEx")
        val fileExist = File(pathFileEx)
        // A cached file skips the network: onSuccess runs at once on the calling thread with
        // isDownload false.
        if (fileExist.exists()) {
            onSuccess.invoke(pathFileEx, pathFolderEx,false)
        } else {
            // Connectivity is compared with true, so only a definite true starts a download;
            // anything else goes to the no-internet branch.
            if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity as Activity) == true) {
                mainEditorActivity!!.runOnUiThread {
                    // The download is started from the UI thread; the success, progress and
                    // failure callbacks are invoked by TextOnDownloadFile.
                    TextOnDownloadFile.downloadFileFromServer(
                        linkDownloadFull,
                        pathFolderEx,
                        nameFile,
                        ".m4v",
                        {
                            onSuccess.invoke(
                                pathFileEx,
                                pathFolderEx, true
                            )
                        },
                        { pro ->
                            mainEditorActivity?.runOnUiThread {
                                // Progress is drawn on the adapter's own entry for this link: the
                                // selection overlay and progress bar are shown, the border and
                                // download icon hidden, then the received value is set.
                                val data = effectDataAdapter?.managerDownload?.get(linkDownloadFull)
                                data?.viewSelect?.visibility = View.VISIBLE
                                data?.borderViewSelect?.visibility = View.GONE
                                data?.imgDownloadEffect?.visibility = View.GONE
                                data?.progressDownloadEffect?.visibility = View.VISIBLE
                                data?.progressDownloadEffect?.setProgress(pro)
                            }
                        },
                        {
                            // On a failed download the user sees a toast and onFail runs, which
                            // lets itemClickSever clear its download markers.
                            Toast.makeText(
                                mainEditorActivity as Context,
                                mainEditorActivity?.resources?.getString(R.string.mg_to_text_load_data_error),
                                Toast.LENGTH_SHORT
                            ).show()
                            onFail.invoke()
                        }
                    )
                }
            } else {
                // Without a connection the user is told so and onFail still runs on the UI thread,
                // so the caller's in-flight marker is cleared.
                mainEditorActivity!!.runOnUiThread {
                    Toast.makeText(
                        mainEditorActivity as Context,
                        mainEditorActivity?.resources?.getString(R.string.general_util_no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                    onFail.invoke()
                }
            }
        }
    }

    /**
     * Finds the effect whose keyDefineEffect equals the given key in the category list and asks it
     * to create a new timeline item. Returns silently if the activity, its customViewMain or its
     * controller is missing, or if no entry matches. It uses the controller from customViewMain
     * rather than the cached field, and needs managerCustomViewItemInTimeLine from onViewCreated.
     */
    private fun findAndNewItem(
        keyDefineEffect: String,
        list: ArrayList<ItemEffect>,
        itemDataEffect: ItemEffectData,
        onAddSuccess: () -> Unit
    ) {
        if (mainEditorActivity == null) return
        if (mainEditorActivity?.customViewMain == null) return
        if (mainEditorActivity?.customViewMain?.controllerVideoEffects == null) return
        val item = list.find { it.keyDefineEffect == keyDefineEffect } ?: return
        item.baseItemEffect.newItem(
            mainEditorActivity!!,
            mainEditorActivity?.customViewMain?.controllerVideoEffects as ControllerEffects,
            managerCustomViewItemInTimeLine!!,
            itemDataEffect,
            onAddSuccess
        )
    }

    private fun initAdapter(effectData: EffectData) {
        // Each cell is 0.15277778 of the screen width, so a 1080 px wide screen gives 165 px
        // square cells; five columns then take about 825 px.
        val itemSize =
            (AppUtil.getWidthScreen(mainEditorActivity as Activity) * 0.15277778f).toInt()
        effectDataAdapter = EffectDataAdapter(
            popupEffectAdd as PopupEffectAdd,
            effectData,
            this.itemDataEffect!!,
            itemSize,
            itemSize,
            { position, nameFolderEffect, pathFile, linkDownloadFull, _ ->
                mainEditorActivity?.pausePreview(null,this.javaClass.name + " Item effect sever click")
                // Server items pause the preview and start the download right away; the last
                // adapter argument is ignored.
                itemClickSever(linkDownloadFull, position, nameFolderEffect, pathFile)
            },
            { position, typeDefineEffect, nameFolderEffect ->
                mainEditorActivity?.pausePreview({
                    // Local items do their work inside the callback handed to pausePreview,
                    // recording the chosen category and position before the effect is created.
                    popupEffectAdd?.cateEffectSelected = nameFolderEffect
                    popupEffectAdd?.positionEffectSelected = position
                    itemClickLocal(typeDefineEffect, nameFolderEffect)
                },"effectDataAdapter item local click")
            }
        )

        // Grid of five columns; if the fragment has no view at this point, nothing is attached.
        view?.findViewById<RecyclerView>(R.id.rcViewDataEffect)?.layoutManager =
            GridLayoutManager(context, 5)
        view?.findViewById<RecyclerView>(R.id.rcViewDataEffect)?.adapter =
            effectDataAdapter
    }

    /**
     * Builds fresh ItemEffectData for a bundled effect and dispatches by category folder name; a
     * name not listed in the when does nothing. It dereferences controllerVideoEffects, so it can
     * only run after onViewCreated.
     */
    internal fun itemClickLocal(
        typeDefineEffect: String,
        nameFolderEffect: String
    ) {
        val itemDataEffect = ItemEffectData()
        // -1 marks an item that is not tied to an adapter position.
        itemDataEffect.positionInAdapter = -1
        itemDataEffect.typeDefineEffect = typeDefineEffect
        // The effect starts at the frame the effect manager saved as current; the !! throws if the
        // activity or its managerEffects is absent.
        itemDataEffect.startIndexFrame = mainEditorActivity?.managerEffects?.saveIndexFrameCurrentOfVideo!!
        // Every branch builds the category's manager only to read its listObject, sets keyEffect
        // to the category name and passes typeDefineEffect as the lookup key. Only "Body" does
        // more after the add.
        when (nameFolderEffect) {
            "Split" -> {
                val itemCate = ManagerItemSplitEffect(
                    mainEditorActivity!!,
                    controllerVideoEffects!!
                )
                itemDataEffect.keyEffect = nameFolderEffect
                findAndNewItem(
                    itemDataEffect.typeDefineEffect,
                    itemCate.listObject,
                    itemDataEffect
                ) {
                }
            }

            "Party" -> {
                val itemCate = ManagerItemPartyEffect(
                    mainEditorActivity!!,
                    controllerVideoEffects!!
                )
                itemDataEffect.keyEffect = nameFolderEffect
                findAndNewItem(
                    itemDataEffect.typeDefineEffect,
                    itemCate.listObject,
                    itemDataEffect
                ) {
                }
            }

            "Bling" -> {
                val itemCate = ManagerItemBlingEffect(
                    mainEditorActivity!!,
                    controllerVideoEffects!!
                )
                itemDataEffect.keyEffect = nameFolderEffect
                findAndNewItem(
                    itemDataEffect.typeDefineEffect,
                    itemCate.listObject,
                    itemDataEffect
                ) {
                }
            }

            "Basic" -> {
                val itemCate = ManagerItemBasicEffect(
                    mainEditorActivity!!,
                    controllerVideoEffects!!
                )
                itemDataEffect.keyEffect = nameFolderEffect
                findAndNewItem(
                    itemDataEffect.typeDefineEffect,
                    itemCate.listObject,
                    itemDataEffect
                ) {
                }
            }
            "Dark" -> {
                val itemCate = ManagerItemDarkEffect(
                    mainEditorActivity!!,
                    controllerVideoEffects!!
                )
                itemDataEffect.keyEffect = nameFolderEffect
                findAndNewItem(
                    itemDataEffect.typeDefineEffect,
                    itemCate.listObject,
                    itemDataEffect
                ) {
                }
            }

            "Body" -> {
                val itemCate = ManagerItemCateBodyEffect(
                    mainEditorActivity!!,
                    controllerVideoEffects!!
                )
                itemDataEffect.keyEffect = nameFolderEffect
                findAndNewItem(
                    itemDataEffect.typeDefineEffect,
                    itemCate.listObject,
                    itemDataEffect
                ) {
                    // After a body effect is added, the main thread waits 12 ms and pauses the
                    // preview. It then fetches the item by the data's keyInHasMap and, if that
                    // item has data, runs cutBody on the photos controller and plays the item's
                    // preview when the cut finishes.
                    val socket = Handler(Looper.getMainLooper())
                    socket.postDelayed({
                        mainEditorActivity?.pausePreview(null,"BODY_EFFECTS_BODY")
                        val item = controllerVideoEffects?.getItemEffectByKey(itemDataEffect.keyInHasMap)
                        if (item?.itemEffectData != null) {
                            mainEditorActivity?.customViewMain?.managerPhotos?.controllerPhotos?.cutBody(
                                itemDataEffect
                            ) { item.playPreview(item) }
                        }
                    }, 12)
                }
            }

            "Variety" -> {
                val itemCate = ManagerItemVarietyEffect(
                    mainEditorActivity!!,
                    controllerVideoEffects!!
                )
                itemDataEffect.keyEffect = nameFolderEffect
                findAndNewItem(
                    itemDataEffect.typeDefineEffect,
                    itemCate.listObject,
                    itemDataEffect
                ) {
                }
            }

            "Glitch" -> {
                val itemCate = ManagerItemGlitchEffect(
                    mainEditorActivity!!,
                    controllerVideoEffects!!
                )
                itemDataEffect.keyEffect = nameFolderEffect
                findAndNewItem(
                    itemDataEffect.typeDefineEffect,
                    itemCate.listObject,
                    itemDataEffect
                ) {
                }
            }

            "Comic" -> {
                val itemCate = ManagerItemComicEffect(
                    mainEditorActivity!!,
                    controllerVideoEffects!!
                )
                itemDataEffect.keyEffect = nameFolderEffect
                findAndNewItem(
                    itemDataEffect.typeDefineEffect,
                    itemCate.listObject,
                    itemDataEffect
                ) {
                }
            }

        }
    }

    /**
     * Starts a download or reuses the file for a server effect. pathFile serves as the file name
     * without extension, and as the marker in itemDataEffect.listPositionDownload while the
     * request is pending.
     */
    private fun itemClickSever(
        linkDownloadFull: String,
        position: Int,
        nameFolderEffect: String,
        pathFile: String
    ) {
        if (listStackPositionDownload.contains(position) == false) {
            listStackPositionDownload.add(position)
        }

        // Added before the request and removed in both outcomes, so a name present in
        // listPositionDownload means its download has not finished.
        this.itemDataEffect?.listPositionDownload?.add(pathFile)

        downloadEffect(linkDownloadFull, nameFolderEffect,pathFile,
            { pathFileEffect, pathFolderEffect,isDownload ->
                MyLog.d("downloadEffect","success = $pathFileEffect")
                MyLog.d("downloadEffect","success = $pathFolderEffect")
                // The marker is removed for cached and freshly downloaded files alike.
                this.itemDataEffect?.listPositionDownload?.remove(pathFile)
                // Hides every download overlay for this link and redraws the cell so it shows its
                // ready state.
                mainEditorActivity?.runOnUiThread {
                    val data =
                        effectDataAdapter?.managerDownload?.get(linkDownloadFull)
                    data?.viewSelect?.visibility = View.GONE
                    data?.borderViewSelect?.visibility = View.GONE
                    data?.imgDownloadEffect?.visibility = View.GONE
                    data?.progressDownloadEffect?.visibility = View.GONE
                    data?.progressDownloadEffect?.progress = progress
                    effectDataAdapter?.notifyItemChanged(position)

                }

                // Only a file that already existed is added to the timeline; after a fresh
                // download the cell is just refreshed, and a second tap adds it through the cached
                // path. The item name is nameEn, a space and the position, so position 3 gives a
                // name ending in " 3", and the source is tagged "SERVER".
                if(isDownload == false){
                    ItemVideoEffect(
                        mainEditorActivity!!,
                        controllerVideoEffects!!
                    ).newItemLocal(
                        mainEditorActivity!!,
                        controllerVideoEffects!!,
                        managerCustomViewItemInTimeLine!!,
                        pathFileEffect,
                        pathFolderEffect,
                        this.itemDataEffect?.nameEn + " " + position,
                        "SERVER",
                        position
                    ) {
                        // Once the item is added, the popup's selected category and position are
                        // set on the UI thread.
                        mainEditorActivity?.runOnUiThread {
                            popupEffectAdd?.cateEffectSelected = nameFolderEffect
                            popupEffectAdd?.positionEffectSelected = position
                        }
                    }
                }
            },
            {
                // On failure only the marker is cleared and the cell redrawn; no item is added.
                this.itemDataEffect?.listPositionDownload?.remove(pathFile)
                mainEditorActivity?.runOnUiThread {
                    effectDataAdapter?.notifyItemChanged(position)
                }
            }
        )
    }

    /**
     * Sets a progress bar from the shared companion map on the UI thread. It skips links with no
     * entry and bars not attached to a window.
     */
    private fun updateProgressDownload(linkDownloadFull: String, pro: Int) {
        if (managerDownload.containsKey(linkDownloadFull) == false) return
        val data = managerDownload[linkDownloadFull] ?: return
        if (data.isAttachedToWindow == false) return
        mainEditorActivity?.runOnUiThread {
            data.setProgress(pro)
        }
    }

    /**
     * Rebinds the whole grid; does nothing before initAdapter has run.
     */
    fun addNoty() {
        effectDataAdapter?.notifyDataSetChanged()
    }

    /**
     * Stores the four references onViewCreated needs; it must be called before the fragment's view
     * is created, and it does not rebuild an existing adapter.
     */
    fun init(
        popupEffectAdd: PopupEffectAdd,
        mainEditorActivity: MainEditorActivity,
        itemDataEffect: ItemDataEffect,
        effectData: EffectData
    ) {
        this.popupEffectAdd = popupEffectAdd
        this.mainEditorActivity = mainEditorActivity
        this.itemDataEffect = itemDataEffect
        this.effectData = effectData
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.layout_effect_fragment, container, false)
    }

    /**
     * Order matters: the controllers and the timeline manager are read first, then the download
     * folder is made, and initAdapter comes last because its click handlers rely on them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (checkNull() == false) return
        // The cast is to a nullable ControllerEffects, so a missing controller leaves the field
        // null instead of throwing.
        controllerVideoEffects =
            mainEditorActivity?.customViewMain?.controllerVideoEffects as ControllerEffects?
        managerCustomViewItemInTimeLine =
            mainEditorActivity?.managerEffects?.managerCustomViewItemInTimeLine!!
        // The private overload is used here, so downloads always go under FOLDER_EFFECT.
        mPathFolderDownload = createSaveFolderFontDownload(mainEditorActivity!! as Activity)
        initAdapter(effectData!!)
    }

    companion object{
        /**
         * Shared by all instances and cleared whenever one is constructed; maps a download link to
         * its progress bar and is read by updateProgressDownload.
         */
        val managerDownload = HashMap<String, CircleProgressBar>()
        /**
         * Same as the private helper but with a caller-chosen folder name under filesDir; returns
         * the folder's absolute path.
         */
        fun createSaveFolderFontDownload(mAct: Activity,nameFolder: String): String {
            val file = File(mAct.filesDir,nameFolder)
            if (file.exists() == false) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    }


}
