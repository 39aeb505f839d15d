package g3.version2.photos.transition

import g3.videoeditor.R

/**
 *
 * Class nhận dữ liệu của tất cả các transition :
 *
 * - Nhận dữ liệu của tất cả các transition :  vd : 360, 3d, left, right
 *
 * - Add list dữ liệu lấy được từ server vào list cũ
 *
 */
internal class LoadDataCallback(
    private val editorTransition: EditorTransition
) : (ArrayList<String>, ArrayList<ItemDataTransition>) -> Unit {
    override fun invoke(
        listTitleServer: ArrayList<String>,
        listDataS: ArrayList<ItemDataTransition>
    ) {
        editorTransition.apply {
            /*======== addd list data ========*/
            addListData(listData = listDataS)

            /*======= add title ===========*/
            titleTransitionAdapter?.listTitle?.addAll(listTitleServer)


            // Selection resets to the first title, which is Favorite when it was inserted and
            // otherwise the first server title.
            titleTransitionAdapter?.indexSelected = 0
            // Throws if hawkUtils or its cache is null, because of the !! assertion.
            if (hawkUtils?.listAllDataCache?.isNotEmpty()!!) {
                // Favorite is inserted at index 0 only when cached data exists, so every server
                // title shifts one place right.
                titleTransitionAdapter?.listTitle?.add(
                    0,
                    mainEditorActivity.resources.getString(R.string.favorite)
                )
            }
            loadingAndTryNow?.loadDone()
            // Both adapters are refreshed only after the data and titles have been updated.
            transitionDataAdapter?.notifyDataSetChanged()
            titleTransitionAdapter?.notifyDataSetChanged()
        }
    }
}
