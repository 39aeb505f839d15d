/*
 * Loads template data through FirebaseData, keeps the latest successful result and builds category
 * titles from it. pullData must have succeeded before the title method runs, because that method
 * dereferences the stored data with !! and throws otherwise.
 */
package g3.videov2.module.uihome.template.firebase.data

import android.app.Activity
import g3.videov2.module.uihome.template.firebase.FirebaseData
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.utils.SettingConstantUtil
import lib.mylibutils.MyLog

class FirebaseTemplateData {
    val tag = "FirebaseTemplateData"

    var firebaseData: FirebaseData? = FirebaseData()
    private var templateDataCurrent: TemplateData? = null
    private var listDataCate = arrayListOf<String>()

    fun getListTitleOfAllCateByLanguageOnDevice(): ArrayList<String> {
        // The same list is cleared and returned on each call, so an earlier result changes too.
        listDataCate.clear()
        for (i in 0 until templateDataCurrent?.database!!.size) {
            val database: Database = templateDataCurrent?.database!![i]
            if (SettingConstantUtil.isLocaleVn()) {
                listDataCate.add(database.nameVi.toString())
            } else {
                listDataCate.add(database.nameEn.toString())
            }
        }
        return listDataCate
    }

    fun pullData(activity: Activity, onSuccess: (templateData: TemplateData) -> Unit) {
        firebaseData?.readData(
            activity,
            {
                MyLog.d(tag, "pullData success")
                templateDataCurrent = it
                onSuccess.invoke(it)
            }, {
                // On error the stored data stays as it was and onSuccess is not called.
                MyLog.d(tag, "pullData error")
            })
    }
}
