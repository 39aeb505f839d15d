/*
 * Loads JSON catalogues for the editor's content from one remote API and caches each parsed model
 * in Hawk under its request path. The catalogues cover music, stickers, skies, presets, exposures,
 * overlays, frames, text styles, bubbles, effects, themes and transitions. Every loader follows
 * the same steps. It raises a per-path counter and hands any cached model to the success callback
 * at once. It goes to the network only when nothing is cached or the counter has reached
 * MAX_COUNT, and a successful response is stored and the counter reset. Paths come from
 * getFullUrl, and the init block rewrites several fields into such paths before any loader runs.
 * The companion object joins fields of the loaded models into download links for single items.
 */
package g3.videoeditor.database

import android.content.Context
import android.util.Log

import com.orhanobut.hawk.Hawk

import g3.version2.effects.entities.EffectData
import g3.version2.photos.transition.entities.ListDefault
import g3.version2.photos.transition.entities.TransitionsData
import g3.version2.text.api.StickerAndTextDataClient
import g3.version2.text.entities.ListDatumTemplate
import g3.version2.text.entities.TextStyle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers.io

import java.util.ArrayList

import lib.contentserver.ContentUrl

import lib.mylibutils.MyLog

import zensaria.util.UtilLib

class APIFactory(private val context: Context) {
    val tag = "APIFactory"

    /**
     * Root of every request: init builds apiService on this value, and each loader passes only the
     * relative path made by getFullUrl or linkTopApp.
     */
    val baseUrlApi = ContentUrl.map("https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET.appspot.com/o/")
    /**
     * Query suffix that getFullUrl and linkTopApp put at the very end of every path. It begins the
     * query string with '?', so nothing may be appended after it.
     */
    val tokenAPI = "?alt=media&token=YOUR_TOKEN"
    /**
     * Leading folder of every path. getListLibrarySticker tests for this prefix to tell an
     * expanded path from a bare file name, so every expanded path has to start with it.
     */
    val folderAPI = "API%2F"
    /**
     * Sits between the package name and the file name. Like folderAPI it writes each slash as %2F,
     * the percent-encoded form, so the whole relative path stays one segment after baseUrlApi.
     */
    val pathSeparator = "%2Fv5%2F"

    // Cached data is served first; a fresh request is made once a url has been asked for MAX_COUNT times
    val MAX_COUNT = 10
    /**
     * Suffix mixed into each counter key. The counter for a path lives under UtilLib's md5 of path
     * + KEY_COUNT, a different key from the path under which the model itself is stored. Changing
     * this value makes every counter start again from zero, because the old keys are no longer
     * read.
     */
    var KEY_COUNT = "KEY_COUNT"
    /**
     * Bare file names. The fields expanded in init hold full relative paths once the constructor
     * ends. urlBubble, urlEffectData, urlThemesData, urlFrame, urlDispersion, urlMusicLibrary,
     * urlMusicEffectLibrary and the transition names are expanded on each call instead.
     * urlStickerLibrary is expanded on first use.
     */
    var urlMusic = "music.json"
    var urlSticker = "sticker.json"
    var urlStickerLibrary = "library_sticker.json"
    var urlSky = "sky.json"
    var urlPreset = "preset.json"
    var urlLibraryExposure = "library_exposure.json"
    var urlExposure = "exposure.json"
    var urlPresetLibrary = "photo_filter_v2.json"
    var urlBackgroundLibrary = "background_video.json"
    var urlTransitionLibrary = "transition_data.json"
    var urlTransitionLibraryTest = "transition_data.json"
    var urlOverlayLibrary = "overlay.json"
    var urlTextStyleLibrary = "text_style.json"
    var urlBubble = "text_bubble.json"
    var urlEffectData = "effect_data_v2.json"
    var urlThemesData = "themes_data.json"
    var urlMusicLibrary = "library_music.json"
    var urlMusicEffectLibrary = "library_sound_effect.json"
    var urlFrame = "frame.json"
    var urlDispersion = "dispersion.json"
    /**
     * Already carries its own %2F-separated subfolder. It is read only by linkTopApp, which does
     * not add the package name.
     */
    var urlTopApp = "AllApp%2Flist_more_app_v2.json"



    /**
     * Collects the subscription of every network request the loaders start.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Service built in init from baseUrlApi. Each get* call on it takes a relative path and
     * returns an Rx stream of the parsed model.
     */
    private val apiService: APIInterface
    /**
     * Cache-then-network loader for exposure lists, keyed by the given path. The private
     * getListLibraryExposure, getListPreset, getListSky and getListSticker below run the same
     * steps with other model types and service calls.
     */
    private fun getListExposure(url: String, onLoadDataSuccess: (ExposureModel) -> Unit, onLoadDataFail: () -> Unit) {
        // Counter key for this path. The counter lives in Hawk's persistent storage, so every
        // APIFactory instance and every caller asking for the same path share it.
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        // The counter is raised on every call, whether or not a model is cached, and is saved
        // before any early return.
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        Log.d(tag, "getListSticker count = $count")
        // isRequest stays true only while the caller has not been answered from cache. The network
        // callbacks read it, so a caller never gets a second success, or a failure after a cached
        // success.
        var isRequest = true
        // If the key exists but its value reads back as null, the call is treated as uncached and
        // goes straight to the network with isRequest still true.
        if (Hawk.contains(url)) {
            val model = Hawk.get<ExposureModel>(url)
            if (model != null) {
                isRequest = false
                // The cached model is delivered synchronously on the caller's thread, before this
                // method returns.
                onLoadDataSuccess(model)
                // Example with MAX_COUNT 10 and a model cached after a reset: calls 1 to 9 return
                // here. Call 10 serves the cache and also starts a refresh, because 10 < 10 is
                // false.
                if (count < MAX_COUNT) return
            }
        }
        // Network path. The request runs on the io scheduler, and both callbacks run on the
        // Android main thread, unlike the cached delivery above.
        compositeDisposable.add(apiService.getExposure(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                // When the cache was already delivered, this refresh is silent: the new model is
                // only stored and reaches callers on a later call.
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                // A successful fetch resets the counter, so the next MAX_COUNT - 1 calls are
                // served from the new cache with no request.
                Hawk.put(KEY_COUNT_MD5, 0)
                // Overwrites the cached model under the path. A failed request leaves the old
                // model and the raised counter in place, so with a cache present every later call
                // retries until one succeeds.
                Hawk.put(url, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Same steps as getListExposure, for the library exposure list, with its own path and counter.
     */
    private fun getListLibraryExposure(url: String, onLoadDataSuccess: (ExposureModel) -> Unit, onLoadDataFail: () -> Unit) {
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<ExposureModel>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getLibraryExposure(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Same cache-then-network steps for preset lists, keyed by the given path.
     */
    private fun getListPreset(url: String, onLoadDataSuccess: (PresetModel) -> Unit, onLoadDataFail: () -> Unit) {
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        Log.d(tag, "getListSticker count = $count")
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<PresetModel>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getPreset(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Same cache-then-network steps for sky lists, keyed by the given path.
     */
    private fun getListSky(url: String, onLoadDataSuccess: (SkyModel) -> Unit, onLoadDataFail: () -> Unit) {
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        Log.d(tag, "getListSticker count = $count")
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<SkyModel>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getSky(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Same steps for sticker models. getListSticker and getListLibrarySticker both call it with
     * different paths, so each list keeps its own cache entry and counter.
     */
    private fun getListSticker(url: String, onLoadDataSuccess: (StickerModel) -> Unit, onLoadDataFail: () -> Unit) {
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        Log.d(tag, "getListSticker count = $count")
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<StickerModel>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getSticker(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Builds the bubble path with getFullUrl on each call, then runs the cache-then-network steps.
     * The full path, package name included, is both the request and the cache key.
     */
    fun getBubble(onLoadDataSuccess: (BubbleModel) -> Unit, onLoadDataFail: () -> Unit) {
        val url = getFullUrl(urlBubble)
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<BubbleModel>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getBubble = $url")
        compositeDisposable.add(apiService.getBubble(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) {
                if (isRequest) onLoadDataFail()
            })
    }

    /**
     * Effect catalogue loader. It and getDataThemes call the same service method and both yield
     * EffectData, but they use different paths, so their caches and counters stay apart.
     */
    fun getDataEffect(onLoadDataSuccess: (EffectData) -> Unit, onLoadDataFail: () -> Unit) {
        val url = getFullUrl(urlEffectData)
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<EffectData>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        MyLog.d(tag, "getBubble = $url")
        compositeDisposable.add(apiService.getEffectData(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Loads the themes file through apiService.getEffectData, parses it as EffectData, and caches
     * it under the themes path.
     */
    fun getDataThemes(onLoadDataSuccess: (EffectData) -> Unit, onLoadDataFail: () -> Unit) {
        val url = getFullUrl(urlThemesData)
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<EffectData>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getDataThemes = $url")
        compositeDisposable.add(apiService.getEffectData(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) {
                if (isRequest) onLoadDataFail()
            })
    }

    /**
     * Dispersion catalogue with the usual steps. Its model feeds getLinkDispersion in the
     * companion object.
     */
    fun getDispersion(onLoadDataSuccess: (DispersionModel) -> Unit, onLoadDataFail: () -> Unit) {
        val url = getFullUrl(urlDispersion)
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<DispersionModel>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getDispersion = $url")
        compositeDisposable.add(apiService.getDispersion(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) {
                if (isRequest) onLoadDataFail()
            })
    }

    /**
     * Frame catalogue with the usual steps. getFrameFromCache reads the model this method stores,
     * under the same path.
     */
    fun getFrame(onLoadDataSuccess: (FrameModel) -> Unit, onLoadDataFail: () -> Unit) {
        val url = getFullUrl(urlFrame)
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<FrameModel>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getFrame = $url")
        compositeDisposable.add(apiService.getFrame(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) {
                if (isRequest) onLoadDataFail()
            })
    }

    /**
     * Reads the frame model stored by getFrame without touching the counter or the network.
     * Returns null when nothing is stored under the frame path.
     */
    fun getFrameFromCache(): FrameModel? {
        val url = getFullUrl(urlFrame)
        if (Hawk.contains(url)) {
            return Hawk.get(url)
        }
        return null
    }

    /**
     * Joins folderAPI, the package name, pathSeparator, the file name and tokenAPI. For file
     * a.json in package p.q the result is API%2Fp.q%2Fv5%2Fa.json followed by tokenAPI. The same
     * file name therefore maps to a different path, and a different cache entry, in each app
     * package.
     */
    fun getFullUrl(nameFileUrl: String): String {
        return folderAPI + context.packageName + pathSeparator + nameFileUrl + tokenAPI
    }

    /**
     * Uses urlBackgroundLibrary, already expanded in init, as the request path, the cache key and
     * the seed of the counter key.
     */
    fun getLibraryBackground(onLoadDataSuccess: (BackgroundModel) -> Unit, onLoadDataFail: () -> Unit) {
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(urlBackgroundLibrary + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(urlBackgroundLibrary)) {
            val backgroundModel = Hawk.get<BackgroundModel>(urlBackgroundLibrary)
            if (backgroundModel != null) {
                isRequest = false
                onLoadDataSuccess(backgroundModel)
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getBackgroundLibrary(urlBackgroundLibrary)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(urlBackgroundLibrary, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Sound effect library. It goes through apiService.getLibraryMusic like getLibraryMusic and
     * yields the same model type, but its own path keeps a separate cache and counter.
     */
    fun getLibraryEffectMusic(onLoadDataSuccess: (LibraryMusicModel) -> Unit, onLoadDataFail: () -> Unit) {
        val url = getFullUrl(urlMusicEffectLibrary)
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<LibraryMusicModel>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getLibraryMusic = $url")
        compositeDisposable.add(apiService.getLibraryMusic(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) {
                if (isRequest) onLoadDataFail()
            })

    }

    /**
     * Music library with the usual steps. The path is rebuilt from urlMusicLibrary on each call,
     * since init does not expand that field.
     */
    fun getLibraryMusic(onLoadDataSuccess: (LibraryMusicModel) -> Unit, onLoadDataFail: () -> Unit) {
        val url = getFullUrl(urlMusicLibrary)
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<LibraryMusicModel>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "getLibraryMusic = $url")
        compositeDisposable.add(apiService.getLibraryMusic(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) {
                if (isRequest) onLoadDataFail()
            })

    }

    /**
     * Overlay library keyed by urlOverlayLibrary, which init has already turned into a full path.
     */
    fun getLibraryOverlay(onLoadDataSuccess: (OverlayModel) -> Unit, onLoadDataFail: () -> Unit) {
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(urlOverlayLibrary + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(urlOverlayLibrary)) {
            val overlayModel = Hawk.get<OverlayModel>(urlOverlayLibrary)
            if (overlayModel != null) {
                isRequest = false
                onLoadDataSuccess(overlayModel)
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "urlOverlayLibrary = $urlOverlayLibrary")
        compositeDisposable.add(apiService.getOverlayLibrary(urlOverlayLibrary)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(urlOverlayLibrary, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Preset library keyed by urlPresetLibrary, which init has already turned into a full path.
     */
    fun getLibraryPreset(onLoadDataSuccess: (PresetLibraryModel) -> Unit, onLoadDataFail: () -> Unit) {
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(urlPresetLibrary + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(urlPresetLibrary)) {
            val presetLibraryModel = Hawk.get<PresetLibraryModel>(urlPresetLibrary)
            if (presetLibraryModel != null) {
                isRequest = false
                onLoadDataSuccess(presetLibraryModel)
                if (count < MAX_COUNT) return
            }
        }
        Log.d(tag, "urlPresetLibrary = $urlPresetLibrary")
        compositeDisposable.add(apiService.getPresetLibrary(urlPresetLibrary)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(urlPresetLibrary, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Text style library. url copies the field that init expanded, and both the cache key and the
     * request use that copy.
     */
    fun getLibraryTextStyle(onLoadDataSuccess: (TextStyle) -> Unit, onLoadDataFail: () -> Unit) {
        val url = urlTextStyleLibrary
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        Log.d("LOC_VP_S", "data, it=$urlTextStyleLibrary")
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<TextStyle>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getTextStyleLibrary(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Transition data with the usual steps. The path built from urlTransitionLibrary is used as
     * both the cache key and the request.
     */
    fun getLibraryTransition(onLoadDataSuccess: (TransitionsData) -> Unit, onLoadDataFail: () -> Unit) {
        var url = getFullUrl(urlTransitionLibraryTest)
        url = getFullUrl(urlTransitionLibrary)
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(url + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(url)) {
            val model = Hawk.get<TransitionsData>(url)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getTransitionLibrary(url)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(url, response)
            }) {
                if (isRequest) onLoadDataFail()
            })
    }

    /**
     * Path of the app list, built from folderAPI, urlTopApp and tokenAPI with no package name or
     * pathSeparator, so every package reads the same file. Nothing here requests or caches it.
     * Callers get only the relative path, without baseUrlApi.
     */
    val linkTopApp: String
        get() = folderAPI + urlTopApp + tokenAPI

    /**
     * Public entry points like this one pass the path fixed in init to the private loader of the
     * same name.
     */
    fun getListExposure(onLoadDataSuccess: (ExposureModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListExposure(urlExposure, onLoadDataSuccess, onLoadDataFail)
    }

    fun getListLibraryExposure(onLoadDataSuccess: (ExposureModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListLibraryExposure(urlLibraryExposure, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Shares the private sticker loader with getListSticker, but passes its own path, so the
     * library list is cached and counted apart.
     */
    fun getListLibrarySticker(onLoadDataSuccess: (StickerModel) -> Unit, onLoadDataFail: () -> Unit) {
        // Only expand the file name once, later calls reuse the full url
        if (!urlStickerLibrary.startsWith(folderAPI)) {
            // The expanded path is written back into the field. getFullUrl output always begins
            // with folderAPI, so the check above fails on every later call.
            urlStickerLibrary = getFullUrl(urlStickerLibrary)
        }
        getListSticker(urlStickerLibrary, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Inline copy of the cache-then-network steps for music, using urlMusic, which init has
     * already expanded.
     */
    fun getListMusic(onLoadDataSuccess: (MusicModel) -> Unit, onLoadDataFail: () -> Unit) {
        val KEY_COUNT_MD5 = UtilLib.getInstance().md5(urlMusic + KEY_COUNT)
        var count = Hawk.get(KEY_COUNT_MD5, 0) + 1
        Hawk.put(KEY_COUNT_MD5, count)
        var isRequest = true
        if (Hawk.contains(urlMusic)) {
            val model = Hawk.get<MusicModel>(urlMusic)
            if (model != null) {
                isRequest = false
                onLoadDataSuccess(model)
                if (count < MAX_COUNT) return
            }
        }
        compositeDisposable.add(apiService.getMusic(urlMusic)
            .subscribeOn(io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response == null) return@subscribe
                if (isRequest) {
                    onLoadDataSuccess(response)
                }
                Hawk.put(KEY_COUNT_MD5, 0)
                Hawk.put(urlMusic, response)
            }) { if (isRequest) onLoadDataFail() })
    }

    /**
     * Forwards the preset path fixed in init to the private loader.
     */
    fun getListPreset(onLoadDataSuccess: (PresetModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListPreset(urlPreset, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Forwards the sky path fixed in init to the private loader.
     */
    fun getListSky(onLoadDataSuccess: (SkyModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListSky(urlSky, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Forwards the plain sticker path fixed in init to the private loader. The library list uses a
     * different path.
     */
    fun getListSticker(onLoadDataSuccess: (StickerModel) -> Unit, onLoadDataFail: () -> Unit) {
        getListSticker(urlSticker, onLoadDataSuccess, onLoadDataFail)
    }

    /**
     * Link builders that join model fields, item fields and a position. Only the slashes and
     * extensions written here are added, so any separator between startUrl, rootFolder and folder
     * has to come from the model values themselves.
     */
    companion object {
        /**
         * Same extension that getLinkDownloadSkyZip appends, though that builder writes the
         * literal and does not read this constant.
         */
        const val TYPE_FILE_SKY = ".m4v"
        /**
         * With startUrl s/, rootFolder r/, folder f, cover c and position 2, the result is
         * s/r/f/c/2.png. The cover folder sits between the item folder and the position.
         */
        fun getLinkCoverFrame(frameModel: FrameModel, itemFrameModel: ItemFrameModel, position: Int): String {
            return frameModel.startUrl + frameModel.rootFolder + itemFrameModel.folder + "/" + itemFrameModel.cover + "/" + position + ".png"
        }

        /**
         * The extension comes from the model: with startUrl s/, rootFolder r/, position 4 and
         * typePhoto jpg, the result is s/r/4.jpg.
         */
        fun getLinkDispersion(dispersionModel: DispersionModel, position: Int): String {
            return dispersionModel.startUrl + dispersionModel.rootFolder + position + "." + dispersionModel.typePhoto
        }

        /**
         * The four bubble builders share start_link + folderFrame + position + "/". They differ
         * only in the file name taken from the model: nameBubble here, cover, nameJson and
         * nameMask in the others.
         */
        fun getLinkDownloadBgBubble(bubbleModel: BubbleModel, position: Int): String {
            return bubbleModel.start_link + bubbleModel.folderFrame + position + "/" + bubbleModel.nameBubble
        }

        fun getLinkDownloadCoverBubble(bubbleModel: BubbleModel, position: Int): String {
            return bubbleModel.start_link + bubbleModel.folderFrame + position + "/" + bubbleModel.cover
        }

        /**
         * Position is a folder level between nameFolder and the icon. With nameFolder n, position
         * 1 and icon i, the result is startUrl + n/1/i.png.
         */
        fun getLinkDownloadCoverTextStyle(textStyle: TextStyle, listDatumTemplate: ListDatumTemplate, position: Int): String {
            return textStyle.startUrl + listDatumTemplate.nameFolder + "/" + position + "/" + listDatumTemplate.icon + ".png"
        }

        /**
         * Video link: startLink s/, folder f and nameFile x give s/f/x.m4v. No separator is added
         * between startLink and folder.
         */
        fun getLinkDownloadEffect(startLink: String, folder: String, nameFile: String): String {
            return "$startLink$folder/$nameFile.m4v"
        }

        /**
         * With startUrl s/, rootFolder r/, position 0 and type_photo png, the result is s/r/0.png.
         */
        fun getLinkDownloadExposure(exposureModel: ExposureModel, position: Int): String {
            return exposureModel.startUrl + exposureModel.rootFolder + position + "." + exposureModel.type_photo
        }

        /**
         * Uses the bubble's nameJson as the file name, under the position folder.
         */
        fun getLinkDownloadJson(bubbleModel: BubbleModel, position: Int): String {
            return bubbleModel.start_link + bubbleModel.folderFrame + position + "/" + bubbleModel.nameJson
        }

        /**
         * Like the cover link but ends in the template's nameJson, with no extension added.
         */
        fun getLinkDownloadJsonTextStyle(textStyle: TextStyle, listDatumTemplate: ListDatumTemplate, position: Int): String {
            return textStyle.startUrl + listDatumTemplate.nameFolder + "/" + position + "/" + listDatumTemplate.nameJson
        }

        /**
         * Uses startLink and the folder of the given ListFolder, with no rootFolder. startLink l/,
         * nameFolder n, position 5 and typePhoto png give l/n/5.png.
         */
        fun getLinkDownloadLibraryBackground(presetLibraryModel: BackgroundModel, itemPresetLibraryModel: ListFolder, position: Int): String {
            return presetLibraryModel.startLink + itemPresetLibraryModel.nameFolder + "/" + position + "." + presetLibraryModel.typePhoto
        }

        /**
         * Adds itemExposureModel.cover as one more folder level before the position;
         * getLinkDownloadLibraryExposure leaves that level out.
         */
        fun getLinkDownloadLibraryCoverExposure(exposureModel: ExposureModel, itemExposureModel: ItemExposureModel, position: Int): String {
            return exposureModel.startUrl + exposureModel.rootFolder + itemExposureModel.folder + "/" + itemExposureModel.cover + "/" + position + "." + exposureModel.type_photo
        }

        fun getLinkDownloadLibraryExposure(exposureModel: ExposureModel, itemExposureModel: ItemExposureModel, position: Int): String {
            return exposureModel.startUrl + exposureModel.rootFolder + itemExposureModel.folder + "/" + position + "." + exposureModel.type_photo
        }

        /**
         * Returns an empty string instead of throwing when position is outside itemData. For
         * example, position 3 on a list of three items yields "".
         */
        fun getLinkDownloadLibraryMusic(model: LibraryMusicModel, itemData: ArrayList<ItemAudio>, position: Int): String {
            var linkDownload = ""
            try {
                linkDownload = model.startUrl + model.rootFolder + itemData[position].audioUrl
            } catch (e: IndexOutOfBoundsException) {
            }
            return linkDownload
        }

        /**
         * With startUrl s/, rootFolder r/, folder f, position 1 and type_photo png, the result is
         * s/r/f/1.png.
         */
        fun getLinkDownloadLibraryOverlay(overlayModel: OverlayModel, itemOverlayModel: ItemOverlayModel, position: Int): String {
            return overlayModel.startUrl + overlayModel.rootFolder + itemOverlayModel.folder + "/" + position + "." + overlayModel.type_photo
        }

        /**
         * Unlike most builders, this one puts its own slash after rootFolder. startLink l/,
         * rootFolder r, nameFolder n, position 0 and typePhoto jpg give l/r/n/0.jpg.
         */
        fun getLinkDownloadLibraryPreset(presetLibraryModel: PresetLibraryModel, itemPresetLibraryModel: ItemPresetLibraryModel, position: Int): String {
            return presetLibraryModel.startLink + presetLibraryModel.rootFolder + "/" + itemPresetLibraryModel.nameFolder + "/" + position + "." + presetLibraryModel.typePhoto
        }

        /**
         * Same path as getLinkDownloadLibraryStickerImage except that it ends in .gif instead of
         * .png.
         */
        fun getLinkDownloadLibrarySticker(stickerModel: StickerModel, itemStickerModel: ItemStickerModel, position: Int): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".gif"
        }

        fun getLinkDownloadLibraryStickerImage(stickerModel: StickerModel, itemStickerModel: ItemStickerModel, position: Int): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".png"
        }

        /**
         * Font archive link: start_link + folderFont + name + .zip, with no position.
         */
        fun getLinkDownloadLinkFont(bubbleModel: BubbleModel, name: String): String {
            return bubbleModel.start_link + bubbleModel.folderFont + name + ".zip"
        }

        fun getLinkDownloadMaskBubble(bubbleModel: BubbleModel, position: Int): String {
            return bubbleModel.start_link + bubbleModel.folderFrame + position + "/" + bubbleModel.nameMask
        }

        /**
         * No extension or position is added: itemMusicModel.name is appended as it is.
         */
        fun getLinkDownloadMusic(musicModel: MusicModel, itemMusicModel: ItemMusicModel): String {
            return musicModel.startUrl + musicModel.rootFolder + itemMusicModel.name
        }

        /**
         * Same layout as getLinkDownloadExposure: startUrl + rootFolder + position + "." +
         * type_photo.
         */
        fun getLinkDownloadPreset(presetModel: PresetModel, position: Int): String {
            return presetModel.startUrl + presetModel.rootFolder + position + "." + presetModel.type_photo
        }

        /**
         * Sky preview: the cover folder sits before the position, and the file is a .gif.
         */
        fun getLinkDownloadSkyCover(skyModel: SkyModel, itemSkyModel: ItemSkyModel, position: Int): String {
            return skyModel.startUrl + skyModel.rootFolder + itemSkyModel.folder + "/" + itemSkyModel.cover + "/" + position + ".gif"
        }

        /**
         * Sky clip: same folder as the cover but without the cover level, ending in .m4v.
         */
        fun getLinkDownloadSkyZip(skyModel: SkyModel, itemSkyModel: ItemSkyModel, position: Int): String {
            return skyModel.startUrl + skyModel.rootFolder + itemSkyModel.folder + "/" + position + ".m4v"
        }

        /**
         * Sticker preview gif, under the item's cover folder.
         */
        fun getLinkDownloadStickerCover(stickerModel: StickerModel, itemStickerModel: ItemStickerModel, position: Int): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + itemStickerModel.cover + "/" + position + ".gif"
        }

        /**
         * Sticker archive, directly under the item folder, ending in .zip.
         */
        fun getLinkDownloadStickerZip(stickerModel: StickerModel, itemStickerModel: ItemStickerModel, position: Int): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + position + ".zip"
        }

        /**
         * The texture name comes from the text style, not the template, so every template resolves
         * to the same file name under its own folder and position.
         */
        fun getLinkDownloadTextureTextStyle(textStyle: TextStyle, listDatumTemplate: ListDatumTemplate, position: Int): String {
            return textStyle.startUrl + listDatumTemplate.nameFolder + "/" + position + "/" + textStyle.nameTexture + ".jpg"
        }

        fun getLinkDownloadThumbLibraryPreset(presetLibraryModel: PresetLibraryModel, itemPresetLibraryModel: ItemPresetLibraryModel, position: Int): String {
            return presetLibraryModel.startLink + presetLibraryModel.rootFolder + "/" + itemPresetLibraryModel.nameFolder + "/" + itemPresetLibraryModel.thumbFolder + "/" + position + "." + presetLibraryModel.typePhoto
        }

        /**
         * Position is a String, so callers may pass any name, not only a number. startUrl u/,
         * nameFolder n and position "7" give u/n/7.zip.
         */
        fun getLinkDownloadTransition(transitionsData: TransitionsData, listDefault: ListDefault, position: String): String {
            return transitionsData.startUrl + listDefault.nameFolder + "/" + position + ".zip"
        }

        /**
         * The Int and String versions build the same cover path, with listDefault.icon as the
         * folder before the position.
         */
        fun getLinkDownloadTransitionCover(transitionsData: TransitionsData, listDefault: ListDefault, position: Int): String {
            return transitionsData.startUrl + listDefault.nameFolder + "/" + listDefault.icon + "/" + position + ".gif"
        }

        fun getLinkDownloadTransitionCoverLocal(transitionsData: TransitionsData, listDefault: ListDefault, position: String): String {
            return transitionsData.startUrl + listDefault.nameFolder + "/" + listDefault.icon + "/" + position + ".gif"
        }

        /**
         * Relative folder path with no startUrl: it yields rootFolder + folder + /Frame/ +
         * position + / and ends in a slash.
         */
        fun getLinkFolderItemFrame(frameModel: FrameModel, itemFrameModel: ItemFrameModel, position: Int): String {
            return frameModel.rootFolder + itemFrameModel.folder + "/Frame/" + position + "/"
        }

        /**
         * startLink s/, folder f, cover c and nameFile x give s/f/c/x.gif.
         */
        fun getLinkIconItemEffect(startLink: String, folder: String, cover: String, nameFile: String): String {
            return "$startLink$folder/$cover/$nameFile.gif"
        }

        /**
         * name is appended as it is, with no extension or position added.
         */
        fun getLinkIconSticker(stickerModel: StickerModel, itemStickerModel: ItemStickerModel, name: String): String {
            return stickerModel.startUrl + stickerModel.rootFolder + itemStickerModel.folder + "/" + name
        }

        /**
         * Same as getLinkFolderItemFrame with startUrl in front; both end in a slash, so a file
         * name can be appended directly.
         */
        fun getLinkItemFrame(frameModel: FrameModel, itemFrameModel: ItemFrameModel, position: Int): String {
            return frameModel.startUrl + frameModel.rootFolder + itemFrameModel.folder + "/Frame/" + position + "/"
        }
    }



    /**
     * Runs after every property initializer above, because Kotlin runs initializers and init
     * blocks in source order. getFullUrl needs folderAPI, pathSeparator and tokenAPI already set,
     * so this block has to stay below them.
     */
    init {
        apiService = StickerAndTextDataClient.getClient(baseUrlApi, APIInterface::class.java)
        // Builds Hawk only if it is not built yet. Every loader reads and writes through Hawk.
        if (!Hawk.isBuilt()) {
            Hawk.init(context)
                .build()
        }
        // Expands these file names into full paths once. From here on the fields serve as both
        // request paths and cache keys, and passing them through getFullUrl again would add a
        // second prefix.
        urlMusic = getFullUrl(urlMusic)
        urlSticker = getFullUrl(urlSticker)
        urlSky = getFullUrl(urlSky)
        urlExposure = getFullUrl(urlExposure)
        urlLibraryExposure = getFullUrl(urlLibraryExposure)
        urlPreset = getFullUrl(urlPreset)
        urlBackgroundLibrary = getFullUrl(urlBackgroundLibrary)
        urlPresetLibrary = getFullUrl(urlPresetLibrary)
        urlOverlayLibrary = getFullUrl(urlOverlayLibrary)
        urlTextStyleLibrary = getFullUrl(urlTextStyleLibrary)
    }

}
