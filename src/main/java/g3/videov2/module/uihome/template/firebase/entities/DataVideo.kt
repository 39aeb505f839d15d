/*
 * Plain holder grouping a category, positions, template data, a search flag with search results, a
 * story type and an item list; it adds no behavior.
 */
package g3.videov2.module.uihome.template.firebase.entities

import g3.videov2.module.uihome.template.adapter.StoriesPagerVideoAdapter
import g3.videov2.module.uihome.template.view.SearchTemplate

class DataVideo(
    var database: Database?,
    var positionItem: Int,
    var templateData: TemplateData?,
    var isSearch: Boolean,
    var listData: ArrayList<SearchTemplate.SearchData>?,
    var type: StoriesPagerVideoAdapter.TypeStory?,
    var positionClick: Int?,
    var indexList: Int?,
    var listDataItem: ArrayList<ListDatum>
)
