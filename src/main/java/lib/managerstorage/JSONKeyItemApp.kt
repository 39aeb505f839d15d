/*
 * Holds string constants, each equal to its own name, used as JSON keys for app item fields.
 */
package lib.managerstorage

class JSONKeyItemApp {
    companion object {
         const val name_en: String = "name_en"
         const val name_vi: String = "name_vi"
         const val url_icon: String = "url_icon"
         const val package_name: String = "package_name"
         const val url_update_app: String = "url_update_app"
    }
}
