/*
 * Shows one page of sound-effect rows in a RecyclerView, plays or pauses the tapped row through
 * ControllerMusicPlayerForLibrary, and downloads a row's file to AppConfig.pathFolderMusic/keyId
 * before returning it to the host activity as a RESULT_OK intent. init must run before the view is
 * created, or onViewCreated stops early and the page stays empty. loadData fills itemAudioData,
 * the same list the adapter holds, either from the activity's favorites or from all moods with ad
 * placeholder rows inserted. Download progress reaches row bars through the shared managerDownload
 * map, and reaches the header bar only while the link matches ControllerMusicPlayerForLibrary.url.
 */
package g3.videoeditor.music

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.orhanobut.hawk.Hawk

import g3.module.cropmagic.utils.BaseRx
import g3.version2.music.event.FavoriteListener
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.SoundEffectActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.database.ItemMood
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.LinearLayoutManagerWrapper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import lib.mylibutils.MyLog

import org.greenrobot.eventbus.EventBus

class PageSoundEffectMusicFragment : Fragment(R.layout.fragment_library_music) {
    var pageSoundEffectMusicAdapter: PageSoundEffectMusicAdapter? = null
    var itemAudio: ItemAudio? = null
    /**
     * Created in onViewCreated and handed to the adapter. The mood branch of loadData refills it
     * in place with clear/addAll, so the adapter sees the new rows without getting a new list.
     */
    var itemAudioData: ArrayList<ItemAudio>? = null
    private var libraryMusicModel: LibraryMusicModel? = null
    var listMoodData: List<ItemMood>? = null
    private var listMoodS: List<ItemMood>? = null
    /**
     * Page index: 0 selects the favorites branch of loadData, and it is compared with
     * SoundEffectActivity.pageOld to restore the scroll position.
     */
    private var positionPage: Int? = null
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    var TAG:String = "CMPFL"

    /**
     * Index of the last tapped row, -1 until the first tap. The btnRequiredHome handler reads it
     * when the button is pressed, so it sees the value assigned after listener() returns.
     */
    var position : Int = -1
    /**
     * Calls method with the string "null" for an empty list or a negative position. If the file at
     * pathFolderMusic/keyId already exists, it calls method at once with the link. Otherwise it
     * downloads into that folder, named by keyId, and calls method on the UI thread after either
     * error or completion, so callers must check file.exists() to tell the two apart.
     */
    private fun downloadMusic(position: Int,method : (linkDownloadMusic:String)->Unit) {
        if (itemAudioData!!.isEmpty() || position < 0) {
            method("null")
            return
        }
        var linkDownloadMusic =
            APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, itemAudioData!!, position)


        // The local file name is the row's keyId. Every existence check in this class rebuilds the
        // same path, so a downloaded file is found again on later taps.
        val pathFolderMusic: String = (AppConfig.pathFolderMusic + "/" + itemAudioData!![position].keyId);

        var fileDownload = File(pathFolderMusic);
        if (fileDownload.exists()) {
            method(linkDownloadMusic!!)
            return
        }
        // isStartDownload marks the row as downloading for the adapter. It is cleared on both error
        // and completion, so the row does not stay in that state.
        itemAudioData!![position].isStartDownload = true;
        pageSoundEffectMusicAdapter?.notifyItemChanged(position);
        var progressDownloadFileMusic = activity?.findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome);
        var linkDownloadItemMusic = APIFactory.getLinkDownloadLibraryMusic(
            libraryMusicModel!!,
            itemAudioData!!,
            position
        )

        AppUtil.downloadFile(
            linkDownloadMusic!!,
            AppConfig.pathFolderMusic,
            itemAudioData!![position].keyId!!,
            { progress ->

                if (managerDownload.size > 0 && managerDownload.containsKey(linkDownloadMusic)) {
                    // Row bars are looked up by download link in the shared static map. A download
                    // with no registered bar only updates the header bar.
                    var progressBarItem = managerDownload.get(linkDownloadMusic);

                    // Both links come from the same row, and the header bar follows this download
                    // only while this row is the player's selected url. A download of another row
                    // therefore leaves the header alone.
                    if (linkDownloadMusic == linkDownloadItemMusic && ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.GONE;
                        progressDownloadFileMusic?.visibility = View.VISIBLE
                        progressDownloadFileMusic?.setProgress(progress)
                    }
                    // The stored bar may belong to a recycled row view that has been scrolled off.
                    // Detached bars are skipped.
                    if (progressBarItem != null && progressBarItem.isAttachedToWindow) {
                        progressBarItem.setProgress(progress)
                    }

                }
            },
            object : OnDownloadListener {
                // Clears the downloading flag and hides the header bar only if this row is still
                // selected. It still calls method with the link, and the callers' file check then
                // shows the download icon again.
                override fun onError(error: Error?) {
                    itemAudioData!![position].isStartDownload = false;
                    activity?.runOnUiThread(Runnable {
                        if (ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
                            progressDownloadFileMusic?.visibility = View.GONE
                        }
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                        pageSoundEffectMusicAdapter?.notifyItemChanged(position)
                        method(linkDownloadMusic!!)
                    });
                }

                // Refreshing the row is left to method. In both callers, method notifies the
                // adapter only when the file now exists and the row is still selected.
                override fun onDownloadComplete() {
                    activity?.runOnUiThread(Runnable {


                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                        method(linkDownloadMusic!!)

                    });

                    itemAudioData!![position].isStartDownload = false;
                }
            })
    }

    /**
     * Saves the favorites list to Hawk only if Hawk was built. It clears the selected url so no
     * selection carries over, then returns the link, save path and keyId under the companion keys.
     * If the fragment is detached, requireActivity throws IllegalStateException, which is
     * swallowed, so no result is set.
     */
    private fun finishAndResult(link: String, pathSave: String, nameMP3: String) {
        if (Hawk.isBuilt()){
            Hawk.put("KEY_CACHE_FAVORITE_SOUND_EFFECT", SoundEffectActivity.listFavorite)
        }
        ControllerMusicPlayerForLibrary.url = "";

        var returnIntent = Intent();
        returnIntent.putExtra(KEY_DOWNLOAD_MP3, link);
        returnIntent.putExtra(KEY_PATH_SAVE_MP3, pathSave);
        returnIntent.putExtra(KEY_PATH_NAME_MP3, nameMP3);
        try {
            requireActivity().setResult(Activity.RESULT_OK, returnIntent);
            requireActivity().finish();
        }catch (e: IllegalStateException)  {

        }

    }

    /**
     * True when init was not given a model, a mood list and a page index. onViewCreated then skips
     * all setup.
     */
    private fun isPropertyNull(): Boolean {
        if (libraryMusicModel == null) return true;
        if (listMoodS == null) return true;
        return if (positionPage == null) true else false;
    }

    /**
     * Rebinds the host activity's btnRequiredHome click on every item tap, replacing the previous
     * handler. If the tapped row's file exists, it returns that path as the result. Otherwise it
     * shows the header progress and starts downloadMusic.
     */
    private fun listener() {
        val btnRequired =
            activity?.findViewById<FrameLayout>(R.id.btnRequiredHome)
        btnRequired?.setOnClickListener {
            val progressBar = activity?.findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome);
            val pathFolderMP3 = AppConfig.pathFolderMusic + "/" + itemAudio?.keyId
            var file = File(pathFolderMP3)
            if (file.exists()) {
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add);
                finishAndResult(pathFolderMP3, pathFolderMP3, itemAudioData!![this.position].keyId!!)
            }else{
                progressBar?.visibility = View.VISIBLE;
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.GONE;
                // The callback checks the File captured at tap time and that the selection has not
                // changed before showing the add icon. Otherwise it shows the download icon again.
                downloadMusic(this.position,{
                    linkDownloadMusic -> activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                    if (file.exists() && ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
                        progressBar?.visibility = View.GONE;
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add);
                        pageSoundEffectMusicAdapter?.notifyItemChanged(this.position);
                    } else {
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download);
                    }
                });
            }
        }
    }

    /**
     * Does nothing until setViewAds has supplied views. It may run before the adapter exists, in
     * which case the safe call skips it, which is why onViewCreated calls it again at the end.
     */
    private fun loadAds() {
        if (viewAds1 != null) {
            pageSoundEffectMusicAdapter?.setViewAds(viewAds1!!, viewAds2!!);
            pageSoundEffectMusicAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Must be called before the fragment's view is created. onViewCreated reads these three values
     * through isPropertyNull.
     */
    fun init(
        libraryMusicModel: LibraryMusicModel?,
        listMoodS: List<ItemMood>?,
        positionPage: Int
    ) {
        this.libraryMusicModel = libraryMusicModel;
        this.listMoodS = listMoodS;
        this.positionPage = positionPage;
    }

    /**
     * Takes one of three paths. On page 0 with favorites it builds the list synchronously. With a
     * list already loaded it refreshes stale favorite rows. With an empty list it builds the mood
     * list on an io thread.
     */
    fun loadData() {

        // The favorites page (positionPage 0) is built from getListFavorite1() with ad rows stripped,
        // so ads are never shown among favorites. It only takes this branch while listFavorite is
        // non-empty.
        if (SoundEffectActivity.listFavorite.isEmpty().not() && positionPage != null && positionPage == 0) {
            // This runs from onViewCreated before the adapter exists, so the adapter receives this
            // new list through its constructor, and loadAllData below is skipped by the safe call.
            itemAudioData = ArrayList();
            itemAudioData?.clear()
            itemAudioData?.addAll(SoundEffectActivity.getListFavorite1())
            var listTemp = ArrayList<ItemAudio>();
            for (i in 0 until itemAudioData!!.size) {
                if(itemAudioData!![i].typeAudio != ItemAudio.TypeAudio.TYPE_ADS){
                    listTemp.add(itemAudioData!![i])
                }
            }
            itemAudioData?.clear()
            itemAudioData?.addAll(listTemp)

            pageSoundEffectMusicAdapter?.loadAllData(itemAudioData)
        } else {

            // Used on reloads after a favorite toggle. Rows stay in place, and only rows still
            // flagged favorite but no longer in listFavorite are refreshed.
            if (itemAudioData != null && itemAudioData!!.isNotEmpty()) {
                val baseRx = BaseRx()
                baseRx.composite.add(
                    Observable
                        .create<Int> { emitter ->
                            // refresh rows whose favorite flag is no longer in the favorite list
                            for (i in 0 until itemAudioData!!.size) {
                                val itemAudio: ItemAudio = itemAudioData!![i];
                                if(itemAudio.isFavorite && SoundEffectActivity.isFavorite(itemAudio.audioUrl.toString()).not()){
                                    // Runs on the io thread, so each refresh is posted to the UI
                                    // thread. The cast needs the fragment to still be attached.
                                    val activity = this.context as Activity
                                    activity.runOnUiThread {
                                        pageSoundEffectMusicAdapter?.notifyItemChanged(i)
                                    }
                                }
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            baseRx.composite.dispose()
                        }, {
                        })
                )
            }else{
                val baseRx = BaseRx()
                baseRx.composite.add(
                    Observable
                        .create<ArrayList<ItemAudio>> { emitter ->
                            this.listMoodData = listMoodS;

                            // Flattens every mood's listAudio in mood order. A mood with a null
                            // listAudio throws from the !! inside the observable, which reaches
                            // the empty error handler.
                            val listAll = ArrayList<ItemAudio>()
                            if (listMoodS != null) {
                                for (i in 0 until listMoodS!!.size) {
                                    val itemMood: ItemMood = listMoodS!![i]
                                    val listItemMusic = itemMood.listAudio
                                    listAll.addAll(listItemMusic!!)
                                }
                            }

                            var listTemp = ArrayList<ItemAudio>();
                            var flagAds = false;
                            var countItem = 0;
                            listTemp.clear();
                            // Example: an ad goes before listAll[2] and the counter starts at 1.
                            // At i=15 it reaches 14, so another ad goes before listAll[15] and the
                            // counter resets to 1, then the next ad comes at i=28. The result is
                            // two rows, an ad, then an ad after every 13 rows. A list of 0 to 2
                            // items gets no ad.
                            for (i in 0 until listAll.size) {
                                if(i == 2){
                                    val itemAudio: ItemAudio = ItemAudio();
                                    itemAudio.typeAudio = ItemAudio.TypeAudio.TYPE_ADS;
                                    listTemp.add(itemAudio);
                                    flagAds = true;
                                }
                                if(flagAds){
                                    countItem+=1
                                }
                                if(countItem == 14){
                                    val itemAudio: ItemAudio = ItemAudio();
                                    itemAudio.typeAudio = ItemAudio.TypeAudio.TYPE_ADS;
                                    listTemp.add(itemAudio);
                                    countItem = 1;
                                }
                                listTemp.add(listAll[i]);
                            }

                            // Emitted once. The subscriber on the main thread copies it into
                            // itemAudioData, which the adapter already holds by then.
                            emitter.onNext(listTemp)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            itemAudioData?.clear()
                            itemAudioData?.addAll(it)
                            pageSoundEffectMusicAdapter?.loadAllData(itemAudioData)
                            baseRx.composite.dispose()
                        }, {
                        })
                )


            }
        }
    }

    /**
     * itemAudioData must exist before loadData runs. On a first load it is empty, so loadData
     * takes the async mood branch, whose result arrives after the adapter below is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        if (isPropertyNull() || activity == null) return;
        itemAudioData = ArrayList()
        loadData();


        // The adapter's callback reloads the page and posts FavoriteListener, so other listeners
        // on the event bus can react to the change.
        pageSoundEffectMusicAdapter = PageSoundEffectMusicAdapter(
            requireActivity(),
            libraryMusicModel, itemAudioData,
            { position: Int, b: Boolean ->
                loadData()
                EventBus.getDefault().post(FavoriteListener())
            })
        // A tap stores the row, rebinds the header button and makes this row's link the selected
        // url. If the file is already on disk, the local absolute path is played instead of the
        // link.
        pageSoundEffectMusicAdapter?.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                itemAudio = itemAudioData!![position];
                listener();
                this@PageSoundEffectMusicFragment.position = position
                var linkDownloadMusic = APIFactory.getLinkDownloadLibraryMusic(
                    libraryMusicModel!!,
                    itemAudioData!!,
                    position
                )

                ControllerMusicPlayerForLibrary.url = linkDownloadMusic
                MyLog.d("LOC_VP_LINK", "link=$linkDownloadMusic")

                var pathMP3 = AppConfig.pathFolderMusic + "/" + itemAudioData!![position].keyId
                var file = File(pathMP3)
                if (file.exists()) {
                    linkDownloadMusic = file.absolutePath;
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add);
                } else {
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download);
                }
                ControllerMusicPlayerForLibrary.displayName =
                    itemAudioData!![position].audioName.toString()

                ControllerMusicPlayerForLibrary.idResIcon =
                    itemAudioData!![position].idResIcon

                val activity = activity as SoundEffectActivity
                activity.showViewPlayOnline()
                // A different source from the current pathFile starts new playback. Tapping the
                // row that is already loaded toggles pause and resume instead.
                if(linkDownloadMusic != ControllerMusicPlayerForLibrary.pathFile) {
                    Log.d(TAG, "New play")
                    ControllerMusicPlayerForLibrary.pathFile = ""
                    // Clears pathFile first, then refreshes the previously playing row so that it
                    // redraws as no longer playing.
                    pageSoundEffectMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter);

                    ControllerMusicPlayerForLibrary.setDataSource(
                        activity!!,
                        linkDownloadMusic
                    ) {
                        Log.d(TAG, "Notifi")
                        this@PageSoundEffectMusicFragment.pageSoundEffectMusicAdapter?.notifyItemChanged(
                            position
                        );
                    }
                }else{
                    if (ControllerMusicPlayerForLibrary.mediaPlayer != null && ControllerMusicPlayerForLibrary.mediaPlayer!!.isPlaying) {
                        Log.d(TAG, "Pause")
                        ControllerMusicPlayerForLibrary.onPause();
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
                    }else{
                        Log.d(TAG, "Resume")
                        ControllerMusicPlayerForLibrary.onResume();
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
                    }
                }
            }

        })


        // Row-level button: updates the header icon for the row. If the file is missing it
        // downloads it. If it exists, it remembers the row for scroll restore and returns the file
        // as the result.
        pageSoundEffectMusicAdapter?.setRequiredListener { position, linkMp3 ->
            var pathMP3 =
                AppConfig.pathFolderMusic + "/" + itemAudioData!![position].keyId
            var file = File(pathMP3)
            val progressBar =
                activity?.findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
            if (file.exists() && ControllerMusicPlayerForLibrary.url == linkMp3) {
                progressBar?.visibility = View.GONE;
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add);
                pageSoundEffectMusicAdapter?.notifyItemChanged(position);
            } else {
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download);
            }


            // Example: with the file missing, the row is refreshed on completion or error. The add
            // icon only appears if the file now exists and the row is still selected.
            if (file.exists() == false) {
                this.downloadMusic(position, {
                    linkDownloadMusic -> this.pageSoundEffectMusicAdapter?.notifyItemChanged(position);
                    if (file.exists() && ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
                        progressBar?.visibility = View.GONE;
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add);
                        pageSoundEffectMusicAdapter?.notifyItemChanged(position);
                    } else {
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download);
                    }
                })
            }else{
                SoundEffectActivity.positionOld = position
                finishAndResult(linkMp3, pathMP3, itemAudioData!![position].keyId!!)
            }

        }

        val recyclerViewPageMusic =
            view.findViewById<RecyclerView>(R.id.recyclerViewPageMusic)
        recyclerViewPageMusic.adapter = pageSoundEffectMusicAdapter

        val layoutManager = LinearLayoutManagerWrapper(activity, RecyclerView.VERTICAL, false)

        recyclerViewPageMusic.layoutManager = layoutManager
        // Restores the last returned row once, only on the page it came from. It then resets
        // positionOld to -1 so later views do not scroll.
        if(SoundEffectActivity.pageOld == positionPage && SoundEffectActivity.positionOld != -1){
            recyclerViewPageMusic?.scrollToPosition(SoundEffectActivity.positionOld);
            SoundEffectActivity.positionOld = -1;
        }
        loadAds()
    }

    fun setViewAds(ads1: LinearLayout, ads2: LinearLayout) {
        viewAds1 = ads1;
        viewAds2 = ads2;
        loadAds()
    }

    /**
     * Extra keys for the result intent. managerDownload is static, so it is shared by every page
     * instance and keyed by download link.
     */
    companion object {
        const val KEY_DOWNLOAD_MP3 = "KEY_DOWNLOAD_MP3";
        const val KEY_PATH_SAVE_MP3 = "KEY_PATH_SAVE_MP3";
        const val KEY_PATH_NAME_MP3 = "KEY_PATH_NAME_MP3";
        val managerDownload = HashMap<String, CircleProgressBar>();
    }
}
