/*
 * Turns TransitionsData into two lists handed to a callback: one title per folder with a trending
 * title put first, and one ItemDataTransition per transition. getListData walks each folder in
 * listDefault. It builds items either from a numbered file count or from per-item entries, whose
 * type string and key are mapped onto enum constants through getTypeTransition and the getKey
 * lookups. sortListTrending then moves the items named in listTrending to the front. Both lists
 * are fields that are never cleared, so a further call to getListData appends to the earlier
 * results.
 */
package g3.version2.photos.transition.data

import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.entities.ListTrending
import g3.version2.photos.transition.entities.TransitionsData
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import g3.version2.photos.transition.enum_.TypeTransitionSlide
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory

class StandardizeData(private val mainEditorActivity: MainEditorActivity) {
    /**
     * Items are filled by getListData and reordered by sortListTrending; each item's indexCate is
     * its folder position plus 2, or 1 once it is marked trending.
     */
    private val listDataServer = ArrayList<ItemDataTransition>()
    private val listTitleServer = ArrayList<String>()

    //Get Key from string
    private fun getKeyBasic(key: String): TypeTransitionBasic? {
        // Scans all constants and compares names with exact, case-sensitive equality. Enum names
        // are unique, so at most one constant matches. No match leaves null, which
        // getTypeTransition turns into a NullPointerException through !!. The other getKey lookups
        // below work the same way.
        var typeTransitionBasic: TypeTransitionBasic? = null
        for (i in TypeTransitionBasic.values().indices) {
            if (TypeTransitionBasic.values()[i].name == key)
                typeTransitionBasic = TypeTransitionBasic.values()[i]
        }
        return typeTransitionBasic
    }

    private fun getKeyCamera(key: String): TypeTransitionCamera? {
        var typeTransitionCamera: TypeTransitionCamera? = null
        for (i in TypeTransitionCamera.values().indices) {
            if (TypeTransitionCamera.values()[i].name == key)
                typeTransitionCamera = TypeTransitionCamera.values()[i]
        }
        return typeTransitionCamera
    }

    private fun getKeyEffect(key: String): TypeTransitionEffect? {
        var typeTransitionEffect: TypeTransitionEffect? = null
        for (i in TypeTransitionEffect.values().indices) {
            if (TypeTransitionEffect.values()[i].name == key)
                typeTransitionEffect = TypeTransitionEffect.values()[i]
        }
        return typeTransitionEffect
    }

    private fun getKeyFilm(key: String): TypeTransitionFilm? {
        var typeTransitionFilm: TypeTransitionFilm? = null
        for (i in TypeTransitionFilm.values().indices) {
            if (TypeTransitionFilm.values()[i].name == key)
                typeTransitionFilm = TypeTransitionFilm.values()[i]
        }
        return typeTransitionFilm
    }

    private fun getKeyGlitch(key: String): TypeTransitionGlitch? {
        var typeTransitionGlitch: TypeTransitionGlitch? = null
        for (i in TypeTransitionGlitch.values().indices) {
            if (TypeTransitionGlitch.values()[i].name == key)
                typeTransitionGlitch = TypeTransitionGlitch.values()[i]
        }
        return typeTransitionGlitch
    }

    private fun getKeyMask(key: String): TypeTransitionMask? {
        var typeTransitionMask: TypeTransitionMask? = null
        for (i in TypeTransitionMask.values().indices) {
            if (TypeTransitionMask.values()[i].name == key)
                typeTransitionMask = TypeTransitionMask.values()[i]
        }
        return typeTransitionMask
    }

    private fun getKeySlice(key: String): TypeTransitionSlice? {
        var typeTransitionSlice: TypeTransitionSlice? = null
        for (i in TypeTransitionSlice.values().indices) {
            if (TypeTransitionSlice.values()[i].name == key)
                typeTransitionSlice = TypeTransitionSlice.values()[i]
        }
        return typeTransitionSlice
    }

    private fun getKeySlide(key: String): TypeTransitionSlide? {
        var typeTransitionSlide: TypeTransitionSlide? = null
        for (i in TypeTransitionSlide.values().indices) {
            if (TypeTransitionSlide.values()[i].name == key)
                typeTransitionSlide = TypeTransitionSlide.values()[i]
        }
        return typeTransitionSlide
    }

    // Get TypeTransition from key and transition type
    private fun getTypeTransition(key: String, keyTransition: String): TypeTransition {

        // The type string picks the enum family by exact text match against the companion
        // constants. Any other text, including a null type that the template turns into "null",
        // falls back to the server type. A known family whose key names none of its constants
        // throws at !!.
        return when (keyTransition) {
            Mask -> TypeTransition.MASK(getKeyMask(key)!!)
            BASIC -> TypeTransition.BASIC(getKeyBasic(key)!!)
            SLICE -> TypeTransition.SLICE(getKeySlice(key)!!)
            Slide -> TypeTransition.SLIDE(getKeySlide(key)!!)
            Camera -> TypeTransition.CAMERA(getKeyCamera(key)!!)
            Effect -> TypeTransition.EFFECT(getKeyEffect(key)!!)
            Film -> TypeTransition.FILM(getKeyFilm(key)!!)
            GLITCH -> TypeTransition.GLITCH(getKeyGlitch(key)!!)
            else -> TypeTransition.SEVER(TypeTransitionSever.SEVER)
        }
    }
    private fun getType(key: String): String{
        when(key){
            Mask -> return getKeyMask(key).toString()
            BASIC -> return getKeyBasic(key).toString()
            Slide -> return  getKeySlide(key).toString()
            Effect -> return getKeyEffect(key).toString()
        }
        return ""
    }

    //Add thêm Trending và add vào đầu ListScreen
    private fun sortListTrending(listTrending: List<ListTrending>) {
        // tempListAllItem starts as a copy of every item, and matches are moved from it into
        // tempListTrending; an item matched by several trending entries is added once per match.
        val tempListTrending = ArrayList<ItemDataTransition>()
        val tempListAllItem = ArrayList<ItemDataTransition>()
        tempListAllItem.addAll(listDataServer)
        for (i in listTrending.indices) {
            val nameEn = listTrending[i].nameEn
            val key = listTrending[i].key
            for (j in listDataServer.indices) {
                // Both key and English name must match, since numbered folders each produce keys
                // "1", "2" and so on, so a key alone can repeat across folders.
                if (key == listDataServer[j].keyItem && nameEn == listDataServer[j].nameEn) {
                    listDataServer[j].indexCate = 1
                    tempListTrending.add(listDataServer[j])
                    tempListAllItem.remove(listDataServer[j])
                }
            }
        }
        // The result holds trending items in listTrending order, then the rest in their original
        // order; for example, items A, B, C with trending [C] become C, A, B.
        listDataServer.clear()
        listDataServer.addAll(tempListTrending)
        listDataServer.addAll(tempListAllItem)
        // With the trending title at 0, every title's position is one less than the indexCate of
        // its items: trending is 0 for indexCate 1, and folder i is i+1 for indexCate i+2.
        listTitleServer.add(
            0,
            mainEditorActivity.resources.getString(R.string.trending)
        )
    }

    fun getListData(
        transitionsData: TransitionsData,
        onLoadData: (ArrayList<String>, ArrayList<ItemDataTransition>) -> Unit
    ) {
        for (i in 0 until transitionsData.listDefault!!.size) {
            val value = transitionsData.listDefault!![i]
            // The template turns a null nameFolder into the text "null" instead of skipping it.
            listTitleServer.add("${value.nameFolder}")
            if (value.totalFile != null) {
                // Numbering starts at 1 and stops before totalFile, so totalFile 4 yields items
                // keyed "1", "2" and "3", and totalFile 1 or less yields none. Each item's index
                // equals its number.
                for (j in 1 until value.totalFile!!) {
                    val link = APIFactory.getLinkDownloadTransition(transitionsData, value, "$j")
                    val linkCover =
                        APIFactory.getLinkDownloadTransitionCover(transitionsData, value, j)
                    listDataServer.add(
                        ItemDataTransition(
                            i + 2,
                            TypeTransition.SEVER(TypeTransitionSever.SEVER),
                            "${value.nameEn}",
                            "${value.nameVi}",
                            link,
                            linkCover,
                            j,
                            false,
                            "$j"
                        )
                    )
                }
            } else {
                // A folder without totalFile must carry listData, or !! throws; each entry's key
                // and type string decide its link, cover and TypeTransition.
                for (j in 0 until value.listData!!.size) {
                    val listData = value.listData!![j]
                    val link =
                        APIFactory.getLinkDownloadTransition(transitionsData, value, "${listData.key}")
                    val typeTransition = getTypeTransition(
                        "${listData.key}" ,
                        "${listData.typeTransition}"
                    )
                    val linkCover = APIFactory.getLinkDownloadTransitionCoverLocal(
                        transitionsData,
                        value,
                        "${listData.key}"
                    )
                    //Server transitions are indexed by their key
                    val index = if (typeTransition == TypeTransition.SEVER(TypeTransitionSever.SEVER)) {
                        // A key like "12" gives index 12, while a non-numeric key throws
                        // NumberFormatException; items of other types use their position j in the
                        // folder instead.
                        listData.key!!.toInt()
                    } else {
                        j
                    }
                    listDataServer.add(
                        ItemDataTransition(
                            i + 2,
                            typeTransition,
                            "${listData.nameEn}",
                            "${listData.nameVi}",
                            link,
                            linkCover,
                            index,
                            false,
                            "${listData.key}"
                        )
                    )
                }
            }
        }
        // Reordering runs only after every folder is loaded, so it can search all items;
        // listTrending must be non-null.
        sortListTrending(transitionsData.listTrending!!)
        // The callback receives the internal list objects themselves, so any later change on
        // either side is seen by both.
        onLoadData(listTitleServer, listDataServer)
    }

    companion object {
        /**
         * These values are compared exactly and with case against the data's type strings, so
         * "CAMERA" matches but "Camera" falls through to the server type.
         */
        const val Mask = "Mask"
        const val BASIC = "BASIC"
        const val SLICE = "Slice"
        const val Slide = "Slide"
        const val Camera = "CAMERA"
        const val Effect = "EFFECT"
        const val GLITCH = "Glitch"
        const val Film = "Film"
    }
}
