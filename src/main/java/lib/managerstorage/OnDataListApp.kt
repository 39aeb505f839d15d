/*
 * Callback that delivers either a list of JSON objects or a failure.
 */
package lib.managerstorage

import org.json.JSONObject

interface OnDataListApp {
    fun OnSuccessListener(arrayList: java.util.ArrayList<JSONObject>)
    fun OnFailListener()
}
