/*
 * Shows one folder of templates in a two-column staggered grid and routes item taps through an
 * interstitial ad before notifying the hosting UiHomeActivity. newInstance or updateData supply
 * the Database and TemplateData. onViewCreated finds the RecyclerView and calls initAdapterFrame,
 * which rebuilds listItem from the Database through sortListItem and then binds a
 * DataTemplateAdapter over that same list. updateData only stores values, so initAdapterFrame must
 * run afterwards for the grid to change.
 */
package g3.videov2.module.uihome.template.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.template.adapter.DataTemplateAdapter
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.TemplateData

import java.util.ArrayList

class TemplateFragment : Fragment() {
    var rcDataTemp: RecyclerView? = null
    var dataTemplateAdapter: DataTemplateAdapter? = null
    private var templateData: TemplateData? = null
    private var database: Database? = null
    private var listTemData: List<ListDatum> = arrayListOf()
    /**
     * Shared by reference with the adapter and the click callback, so rebuilding it in
     * sortListItem changes what both see.
     */
    val listItem = ArrayList<ListDatum>()

    companion object {
        // Values are set directly on the new instance rather than placed in a Bundle of arguments.
        fun newInstance(
            database: Database,
            templateData: TemplateData,
            listTem: List<ListDatum> = arrayListOf()
        ): TemplateFragment {
            val fragment = TemplateFragment()
            fragment.database = database
            fragment.templateData = templateData
            fragment.listTemData = listTem
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_template_video, container, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rcDataTemp =
            view.findViewById(R.id.rcDataTemp)
        initAdapterFrame()
    }

    fun initAdapterFrame() {
        // A detached fragment has no activity for requireActivity, so nothing is rebuilt.
        if (activity == null) return
        sortListItem()
        try {
            val staggeredGridLayoutManager =
                StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
            rcDataTemp?.setHasFixedSize(true);
            rcDataTemp?.layoutManager = staggeredGridLayoutManager
            // With no Database the adapter stays null and the grid shows nothing; a null
            // templateData throws here, and the exception is caught and logged below.
            dataTemplateAdapter = database?.let {
                DataTemplateAdapter(
                    requireActivity(),
                    templateData!!.startLink.toString(),
                    it,
                    listItem, onItemClick = { activeID, position ->
                        InstanceConnectLibWithAds.showInterstitialWithTime(
                            {
                                (activity as UiHomeActivity).templateView?.templateListener?.onClickItem(
                                    activeID,
                                    false,
                                    arrayListOf(),
                                    listItem
                                )
                            }, InstanceConnectLibWithAds.time90s
                        )
                    })
            }
            rcDataTemp?.adapter = dataTemplateAdapter
            dataTemplateAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e("LOC_VP_DATA", "initAdapterFrame failed", e)
        }
    }

    fun sortListItem() {
        Log.d("LOC_VP_DATA", "database?.nameFolder=${database?.listData}")
        Log.d("LOC_VP_DATA", "database?.s=${database?.nameFolder}")
        // Without listData, the previous listItem is kept unchanged.
        if (database?.listData == null) return
        listItem.clear()
        // indexServer records each item's position in the server list, e.g. the third item gets 2,
        // so that position survives the reordering below.
        database!!.listData!!.forEachIndexed { index, item ->
            item.indexServer = index
            listItem.add(item)
        }
        if (listItem.size > 1) {
            listItem.sortBy { it.view }
        }
        // The shuffle leaves the final order random on every call, whatever order the sort
        // produced.
        listItem.shuffle()
    }

    fun updateData(templateData: TemplateData?, database: Database) {
        this.templateData = templateData
        this.database = database
    }
}
