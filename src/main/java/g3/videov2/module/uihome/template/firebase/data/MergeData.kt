/*
 * Fetches template data through FirebaseData, caches it, and turns it into a localized list of
 * category names. pullData must succeed before getListCate is called, because getListCate
 * dereferences the cached data with !! and throws while it is still null.
 */
package g3.videov2.module.uihome.template.firebase.data

import android.app.Activity
import g3.videov2.module.uihome.template.firebase.FirebaseData
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.utils.SettingConstantUtil
import lib.mylibutils.MyLog

class MergeData {
    private var templateData : TemplateData? = null
    /**
     * getListCate clears and returns this same list on every call, so a list a caller already
     * holds changes on the next call.
     */
    private val listDataCate = ArrayList<String>()
    var firebaseData : FirebaseData? = FirebaseData()

    fun getListCate(countryCodeDevice : String) : ArrayList<String> {
        listDataCate.clear()
        val sizeData = templateData?.database!!.size
        // If several entries match the device country, only the last one is kept; if none match,
        // this stays empty and nothing is inserted.
        var valueAdd: String = ""
        for (index in 0 until sizeData) {
            val dataCate = templateData?.database!![index]
            if(dataCate.countryCode == countryCodeDevice) {
                valueAdd = if (SettingConstantUtil.isLocaleVn()) {
                    dataCate.nameVi.toString()
                } else {
                    dataCate.nameEn.toString()
                }
            } else {
                if (SettingConstantUtil.isLocaleVn()) {
                    listDataCate.add(dataCate.nameVi.toString())
                } else {
                    listDataCate.add(dataCate.nameEn.toString())
                }
            }
        }

        // The device's own category goes first, or right after "All" when that leads the list
        val insertIndex = if (templateData?.database!![0].nameFolder == "All") 1 else 0
        if (valueAdd.isNotEmpty()) {
            listDataCate.add(insertIndex, valueAdd)
        }

        return listDataCate
    }

    fun pullData(activity: Activity, onSuccess: (data : TemplateData) -> Unit) {
        firebaseData?.also { takeData ->
            takeData.readData(activity, { data ->
                this.templateData = data
                // The cache is set before the callback runs, so getListCate works inside
                // onSuccess.
                onSuccess(data)
            }, {
                // On failure only a log line is written: onSuccess is not called and any earlier
                // cached data stays.
                MyLog.d("MergeData","pullData error")
            })
        }
    }
}
