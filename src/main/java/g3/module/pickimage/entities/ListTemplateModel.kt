/*
 * Wraps a mutable list of template items, which starts empty.
 */
package g3.module.pickimage.entities

import java.util.ArrayList

class ListTemplateModel {
    var list = ArrayList<ItemTemplateModel>()
}
