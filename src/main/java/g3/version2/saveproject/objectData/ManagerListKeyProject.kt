/*
 * Serializable list of project keys, stored as strings, starting empty.
 */
package g3.version2.saveproject.objectData

import com.google.gson.annotations.Expose

class ManagerListKeyProject {
    @Expose
    var listKeyProject = arrayListOf<String>()
}
