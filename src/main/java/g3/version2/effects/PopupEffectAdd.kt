/*
 * Shows a popup where the user browses video effects by category and previews or applies one. When
 * it is created, it loads effect data through the activity's apiFactory, while a LoadingAndTryNow
 * view shows progress or failure. On success it fills the categories marked LOCAL with effects
 * defined in the app, builds a horizontal title list, and builds one ViewPager2 page per category.
 * Tapping a title moves the pager. Changing the page highlights the matching title and scrolls the
 * title list. The close button removes the previewed effect before hiding, and the apply button
 * hides the popup and keeps the effect.
 */
package g3.version2.effects

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.BaseUI
import g3.version2.effects.adapter.TitleEffectAdapter
import g3.version2.effects.adapter.ViewPagerAdapter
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
import g3.version2.effects.fragment.PageEffectFragment
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.support.LoadingAndTryNow
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myinterface.OnItemClickSticker
import java.util.Collections
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * Acts as the BaseUI popup for adding effects; the onCreate, show, hide and fillData overrides
 * plug into its lifecycle. It also implements OnItemClickSticker, a no-argument function type and
 * OnCustomClickListener, but its own implementations of these have empty bodies. The real click
 * handling lives in the anonymous listeners set up in listener and initAdapterTitle.
 */
class PopupEffectAdd(
    private val mainEditorActivity: MainEditorActivity, layoutParent: FrameLayout,
    idTitle: Int, idLayout: Int

) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnItemClickSticker,
    () -> Unit, OnCustomClickListener {
    /**
     * Log tag, used only when the close button is tapped.
     */
    val tag = "PopupTextColor"

    /**
     * Built in initAdapterTitle once data has loaded; stays null until then, so every call on it
     * uses a safe call.
     */
    var titleEffectAdapter: TitleEffectAdapter? = null

    private var rcViewTitleEffect: RecyclerView? = null
    private var viewPageEffect: ViewPager2? = null
    private var imgCloseEffect: ImageView? = null
    private var imgApplyEffect: ImageView? = null
    private var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Created in onCreate with a retry callback that runs the same fetch-and-build sequence as the
     * first load.
     */
    var loadingAndTryNow: LoadingAndTryNow? = null
    /**
     * Holds one PageEffectFragment per category, with the same index as the category in
     * effectData.listDataEffects and as the pager position. Code elsewhere casts each entry back
     * to PageEffectFragment.
     */
    private var listFragment: ArrayList<Fragment> = ArrayList()

    private var effectData: EffectData? = null

    /**
     * Cleared to an empty string and -1 on both show and hide; no method in this class sets other
     * values.
     */
    var cateEffectSelected = ""
    var positionEffectSelected = -1

    /**
     * Last page passed to autoScrollPositionTitle; it is compared with the next page to tell
     * forward swipes from backward ones.
     */
    private var positionState = 0
    /**
     * Taken from the activity's main custom view and cast to ControllerEffects for each local
     * effect manager in mergeDataLocalWithServer.
     */
    private var controllerVideoEffects: ControllerVideoEffects? = null

    /**
     * Finds the views, wires the two buttons, and then starts the first data load. It hides the
     * apply-for-all button from the base class.
     */
    override fun onCreate() {
        controllerVideoEffects = mainEditorActivity?.customViewMain?.controllerVideoEffects
        rcViewTitleEffect = layout?.findViewById(R.id.rcViewTitleEffect)
        viewPageEffect = layout?.findViewById(R.id.viewPageEffect)
        imgCloseEffect = layout?.findViewById(R.id.imgCloseEffect)
        imgApplyEffect = layout?.findViewById(R.id.imgApplyEffect)
        btnApplyForAll?.visibility = View.INVISIBLE
        listener()
        // The lambda is the retry action: it fetches again and, on success, runs the same three
        // build steps in the same order as the first load below.
        loadingAndTryNow = LoadingAndTryNow(mainEditorActivity, layout!!, null,
            {
                fetchDataFromUrl {
                    mergeDataLocalWithServer()
                    initAdapterTitle()
                    addFragment()
                }
            })
        // Order matters: mergeDataLocalWithServer must fill the LOCAL categories before the title
        // adapter and the pages read effectData.
        fetchDataFromUrl {
            mergeDataLocalWithServer()
            initAdapterTitle()
            addFragment()
        }
    }

    /**
     * Shows the loading state, then asks apiFactory for effect data and stores the result in
     * effectData. If apiFactory is null, nothing is requested and the loading state is never
     * cleared.
     */
    fun fetchDataFromUrl(onFetchSuccess: () -> Unit) {
        loadingAndTryNow?.startLoad()
        val apiFactory = mainEditorActivity?.apiFactory
        apiFactory?.getDataEffect(onLoadDataSuccess = {
            effectData = it
            if (effectData?.listDataEffects == null) {
                loadingAndTryNow?.loadFail()
            } else {
                // Builds the UI from the new data before the loading overlay is dismissed.
                onFetchSuccess()
                loadingAndTryNow?.loadDone()
            }
        }, onLoadDataFail = {
            loadingAndTryNow?.loadFail()
        })
    }

    /**
     * Resets the selection and then notifies the page now visible in the pager. The check on
     * listFragment skips this while data has not loaded yet.
     */
    override fun show() {
        cateEffectSelected = ""
        positionEffectSelected = -1
        fillData()
        if (listFragment.isNotEmpty()) (listFragment[viewPageEffect!!
            .currentItem] as PageEffectFragment).addNoty()
        super.show()
    }


    override fun OnItemClick(position: Int) {
    }

    /**
     * Ends the preview: it clears the selection, the saved frame index and the preview key, turns
     * off CustomViewMain.isPreview, and pauses playback.
     */
    override fun hide() {
        super.hide()
        cateEffectSelected = ""
        positionEffectSelected = -1
        mainEditorActivity.managerEffects?.saveIndexFrameCurrentOfVideo = -1
        CustomViewMain.isPreview = false
        mainEditorActivity.managerEffects?.keyEffectPreview = -1
        mainEditorActivity.pausePreview(onPauseEnd = null, message = "Hide popup Effect Add")
    }


    /**
     * Wires the close and apply buttons through UtilLibAnimKotlin's touch helper.
     */
    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            imgCloseEffect!!,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent) {
                    Log.d(tag, "deleteItemEffectByKey -> imgCloseEffect")
                    // Must run before hide, because hide sets keyEffectPreview to -1 and the
                    // previewed effect could no longer be found by its key.
                    mainEditorActivity.managerEffects?.deleteEffectByKeyEffect(
                        mainEditorActivity.managerEffects!!.keyEffectPreview
                    )
                    hide()
                    onCancel()
                    // Requests an interstitial ad with the library's time90s interval, and passes
                    // an empty callback.
                    InstanceConnectLibWithAds.showInterstitialWithTime({
                    }, InstanceConnectLibWithAds.time90s)
                }
            })
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(imgApplyEffect!!, object :
            OnCustomClickListener {
            // The preview key is cleared by hide, but the effect itself is not deleted, so the
            // previewed effect stays applied before onApply runs.
            override fun OnCustomClick(v: View?, event: MotionEvent) {
                hide()
                onApply()
            }
        })
    }

    override fun fillData() {

    }


    override fun invoke() {

    }

    override fun OnCustomClick(v: View?, event: MotionEvent) {

    }

    // Shuffles the first category, then fills the "LOCAL" categories with the effects defined in the app
    fun mergeDataLocalWithServer() {
        // Only the first category's list is shuffled, and only when at least one category exists.
        if (effectData?.listDataEffects != null) {
            if (effectData!!.listDataEffects!!.size != 0)
                Collections.shuffle(effectData!!.listDataEffects!![0].listData)
        }
        // The loop dereferences listDataEffects with no null check. fetchDataFromUrl calls this
        // only after confirming the list is not null.
        for (i in 0 until effectData!!.listDataEffects!!.size) {
            val mDataEffect = effectData!!.listDataEffects!![i]
            // Categories from the server keep their own data. Only those typed LOCAL are
            // overwritten here.
            if (mDataEffect.type.equals("LOCAL")) {
                // Each branch creates the app's manager for that folder. It sets totalImage to the
                // manager's number of defined effects and listTypeDefineEffect to their keys in
                // the same order. For example, a manager with 3 effects gives totalImage 3 and a
                // list of 3 keys. A folder name that matches no branch leaves the category
                // unchanged.
                when (mDataEffect.folder) {
                    "Basic" -> {
                        val managerItemBasicEffect = ManagerItemBasicEffect(mainEditorActivity,
                            controllerVideoEffects!! as ControllerEffects)
                        mDataEffect.totalImage = managerItemBasicEffect.listObject.size
                        val listTypeDefineEffect = ArrayList<String>()
                        for (j in 0 until mDataEffect.totalImage) {
                            listTypeDefineEffect.add(
                                managerItemBasicEffect.listObject[j]
                                    .keyDefineEffect
                            )
                        }
                        mDataEffect.listTypeDefineEffect = listTypeDefineEffect
                    }

                    "Bling" -> {
                        val managerItem = ManagerItemBlingEffect(
                            mainEditorActivity,
                            controllerVideoEffects!! as ControllerEffects
                        )
                        mDataEffect.totalImage = managerItem.listObject.size
                        val listTypeDefineEffect = ArrayList<String>()
                        for (j in 0 until mDataEffect.totalImage) {
                            listTypeDefineEffect.add(
                                managerItem.listObject[j]
                                    .keyDefineEffect
                            )
                        }
                        mDataEffect.listTypeDefineEffect = listTypeDefineEffect
                    }

                    "Comic" -> {
                        val managerItemCateComicEffect = ManagerItemComicEffect(mainEditorActivity,
                            controllerVideoEffects!! as ControllerEffects)
                        mDataEffect.totalImage = managerItemCateComicEffect.listObject.size
                        val listTypeDefineEffect = ArrayList<String>()
                        for (j in 0 until mDataEffect.totalImage) {
                            listTypeDefineEffect.add(
                                managerItemCateComicEffect.listObject[j]
                                    .keyDefineEffect
                            )
                        }
                        mDataEffect.listTypeDefineEffect = listTypeDefineEffect
                    }

                    "Party" -> {
                        val managerItemCateSpecialEffect = ManagerItemPartyEffect(mainEditorActivity,
                            controllerVideoEffects!! as ControllerEffects)
                        mDataEffect.totalImage = managerItemCateSpecialEffect.listObject.size
                        val listTypeDefineEffect = ArrayList<String>()
                        for (j in 0 until mDataEffect.totalImage) {
                            listTypeDefineEffect.add(
                                managerItemCateSpecialEffect.listObject[j]
                                    .keyDefineEffect
                            )
                        }
                        mDataEffect.listTypeDefineEffect = listTypeDefineEffect
                    }

                    "Split" -> {
                        val managerItemSplitEffect =
                            ManagerItemSplitEffect(mainEditorActivity,
                                controllerVideoEffects!! as ControllerEffects
                            )
                        mDataEffect.totalImage = managerItemSplitEffect.listObject.size
                        val listTypeDefineEffect = ArrayList<String>()
                        for (j in 0 until mDataEffect.totalImage) {
                            listTypeDefineEffect.add(
                                managerItemSplitEffect.listObject[j]
                                    .keyDefineEffect
                            )
                        }
                        mDataEffect.listTypeDefineEffect = listTypeDefineEffect
                    }

                    "Variety" -> {
                        val managerItemCateVarietyEffect = ManagerItemVarietyEffect(mainEditorActivity,
                            controllerVideoEffects!! as ControllerEffects)
                        mDataEffect.totalImage = managerItemCateVarietyEffect.listObject.size
                        val listTypeDefineEffect = ArrayList<String>()
                        for (j in 0 until mDataEffect.totalImage) {
                            listTypeDefineEffect.add(
                                managerItemCateVarietyEffect.listObject[j]
                                    .keyDefineEffect
                            )
                        }
                        mDataEffect.listTypeDefineEffect = listTypeDefineEffect
                    }

                    "Glitch" -> {
                        val managerItemGlitchEffect = ManagerItemGlitchEffect(mainEditorActivity,
                            controllerVideoEffects!! as ControllerEffects)
                        mDataEffect.totalImage = managerItemGlitchEffect.listObject.size
                        val listTypeDefineEffect = ArrayList<String>()
                        for (j in 0 until mDataEffect.totalImage) {
                            listTypeDefineEffect.add(
                                managerItemGlitchEffect.listObject[j]
                                    .keyDefineEffect
                            )
                        }
                        mDataEffect.listTypeDefineEffect = listTypeDefineEffect
                    }

                    "Dark" -> {
                        val managerItemDarkEffect = ManagerItemDarkEffect(mainEditorActivity,
                            controllerVideoEffects!! as ControllerEffects)
                        mDataEffect.totalImage = managerItemDarkEffect.listObject.size
                        val listTypeDefineEffect = ArrayList<String>()
                        for (j in 0 until mDataEffect.totalImage) {
                            listTypeDefineEffect.add(
                                managerItemDarkEffect.listObject[j]
                                    .keyDefineEffect
                            )
                        }
                        mDataEffect.listTypeDefineEffect = listTypeDefineEffect
                    }

                    "Body" -> {
                        val managerItemCateBodyEffect = ManagerItemCateBodyEffect(mainEditorActivity,
                            controllerVideoEffects!! as ControllerEffects)
                        mDataEffect.totalImage = managerItemCateBodyEffect.listObject.size
                        val listTypeDefineEffect = ArrayList<String>()
                        for (j in 0 until mDataEffect.totalImage) {
                            listTypeDefineEffect.add(
                                managerItemCateBodyEffect.listObject[j]
                                    .keyDefineEffect
                            )
                        }
                        mDataEffect.listTypeDefineEffect = listTypeDefineEffect
                    }
                }
            }
        }
    }

    /**
     * Creates the category title strip from the same list the pages are built from, so a title's
     * index is also the index of its page.
     */
    fun initAdapterTitle() {
        titleEffectAdapter = TitleEffectAdapter(mainEditorActivity, effectData!!.listDataEffects!!)
        titleEffectAdapter!!.onItemClick = (object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // Tapping a title switches the pager. The pager's page callback then highlights
                // the title and scrolls the strip.
                viewPageEffect?.setCurrentItem(position)
            }
        })
        rcViewTitleEffect?.adapter = titleEffectAdapter
        rcViewTitleEffect?.layoutManager = LinearLayoutManager(mainEditorActivity,
            LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Builds one PageEffectFragment per category, giving it this popup, the activity, its category
     * and the whole effectData. The pages are appended to listFragment and then handed to the
     * pager adapter, which is tied to the activity's fragment manager and lifecycle.
     */
    fun addFragment() {
        for (i in 0 until effectData!!.listDataEffects!!.size) {
            val pageEffectFragment = PageEffectFragment()
            pageEffectFragment.init(
                this,
                mainEditorActivity,
                effectData!!.listDataEffects!![i],
                effectData!!
            )
            listFragment.add(pageEffectFragment)
        }
        viewPagerAdapter = ViewPagerAdapter(mainEditorActivity.supportFragmentManager,
            listFragment,
            mainEditorActivity.lifecycle
        )
        viewPageEffect?.setAdapter(viewPagerAdapter)
        // Keeps the pages and titles in step: each newly selected page is notified, its title is
        // marked selected, and the title strip is scrolled.
        viewPageEffect?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                (listFragment[position] as PageEffectFragment).addNoty()
                titleEffectAdapter?.setIndexSelected1(position)
                autoScrollPositionTitle(position, effectData!!.listDataEffects!!.size,
                    rcViewTitleEffect!!)
            }
        })
    }

    /**
     * Keeps the selected title visible with some context. Moving forward scrolls two items ahead
     * unless near the end. Moving back or staying scrolls one item behind, or to the start. For
     * example, with 10 titles, moving from 3 to 4 scrolls to 6, and moving from 3 to 9 scrolls to
     * 9 because 9 is not below 8. Moving from 6 to 5 scrolls to 4, and moving back to 1 scrolls to
     * 0.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else view.scrollToPosition(position)
        } else if (position > 1) {
            view.scrollToPosition(position - 1)
        } else view.scrollToPosition(0)
        positionState = position
    }
}
