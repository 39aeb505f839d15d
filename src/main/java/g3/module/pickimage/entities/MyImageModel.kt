package g3.module.pickimage.entities

/**
 * A picked image handed to PickImageClickInterface.onClickSelectMultiple.
 */
class MyImageModel(var path: String = "", var name: String = "")
