package g3.videoeditor

import android.content.Context

object AppConst {

    /**
     * Key Preference
     */
    const val KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP = "KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP"
    const val KEY_SAVE_DATA_MORE_APP = "KEY_SAVE_DATA_MORE_APP"

    const val COUNT_DATA_MORE_APP = 5

    /**
     * Link api
     */
    const val VERSION_API = "v5"

    const val linkApiMoreApp = "API/AllApp/list_more_app_v2.json"
    var linkApiControlAds = ""

    ///API/[package_name]/[version]/control_ads

    const val FROM = "FROM"

    /**
     * Must be called before linkApiControlAds is read; until then it is empty. For a package named
     * a.b the path is /API/a.b/v5/control_ads_v12.json.
     */
    fun init(activity: Context) {
        // The path starts with a slash, unlike linkApiMoreApp, so the two are joined to a base
        // address differently.
        linkApiControlAds = "/API/${activity.packageName}/$VERSION_API/control_ads_v12.json"

    }

    /**
     * Colors are grouped as the row comments show: six greys, then thirteen hue rows of five
     * running from light to dark, 71 entries in total. Any code that indexes into this array by
     * position depends on this order.
     */
    val COLLAGE_COLOR_BKG: Array<String> = arrayOf(
            // Hàng 1: Grey (Trắng -> Đen)
            "#FFFFFF", "#F5F5F5", "#E0E0E0", "#9E9E9E", "#616161", "#212121",

            // Hàng 2: Yellow (Tươi -> Đậm)
            "#FFF9C4", "#FFF176", "#FFEB3B", "#FBC02D", "#F57F17",

            // Hàng 3: Amber / Orange (Tươi -> Đậm)
            "#FFECB3", "#FFD54F", "#FFC107", "#FFA000", "#FF6F00",

            // Hàng 4: Deep Orange / Red (Tươi -> Đậm)
            "#FFCCBC", "#FF8A65", "#FF5722", "#E64A19", "#BF360C",

            // Hàng 5: Lime / Olive (Tươi -> Đậm)
            "#F0F4C3", "#DCE775", "#CDDC39", "#AFB42B", "#827717",

            // Hàng 6: Light Green (Tươi -> Đậm)
            "#DCEDC8", "#AED581", "#8BC34A", "#689F38", "#33691E",

            // Hàng 7: Green (Tươi -> Đậm)
            "#C8E6C9", "#81C784", "#4CAF50", "#388E3C", "#1B5E20",

            // Hàng 8: Teal (Tươi -> Đậm)
            "#B2DFDB", "#4DB6AC", "#009688", "#00796B", "#004D40",

            // Hàng 9: Cyan (Tươi -> Đậm)
            "#B2EBF2", "#4DD0E1", "#00BCD4", "#0097A7", "#006064",

            // Hàng 10: Blue (Tươi -> Đậm)
            "#BBDEFB", "#64B5F6", "#2196F3", "#1976D2", "#0D47A1",

            // Hàng 11: Indigo (Tươi -> Đậm)
            "#C5CAE9", "#7986CB", "#3F51B5", "#303F9F", "#1A237E",

            // Hàng 12: Deep Purple (Tươi -> Đậm)
            "#D1C4E9", "#9575CD", "#673AB7", "#512DA8", "#311B92",

            // Hàng 13: Purple (Hồng Tím -> Tím Đậm)
            "#E1BEE7", "#BA68C8", "#9C27B0", "#7B1FA2", "#4A148C",

            // Hàng 14: Pink (Hồng -> Hồng Đỏ)
            "#F8BBD0", "#F06292", "#E91E63", "#C2185B", "#880E4F"
    )
}
