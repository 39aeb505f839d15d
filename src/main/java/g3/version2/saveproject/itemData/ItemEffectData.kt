package g3.version2.saveproject.itemData

import android.graphics.Point
import android.graphics.PorterDuff

import g3.version2.saveproject.ManagerData

//dữ liệu hiệu ứng có trên video
class ItemEffectData {
    //--------> giao dien
    var positionInAdapter: Int = 0
    var positionInListData: Int = 0
    var isFromTheme = false

    //đường dẫn và các giá trị để xét xem e của dữ liệu
    var keyEffect: String = "" //pack-1/e105/videoEffect/output1.webm ...webm
    /**
     * Millisecond time as the key; two items made or cloned in the same millisecond get the same
     * key.
     */
    var keyInHasMap = System.currentTimeMillis()// default object hash
    var typeDefineEffect: String = ""//local ,dowload , dowload_prepare,... (g3.videoeditor.util.AppConfig)
    var title: String = ""//effect e23/videoEffect/sss.webm

    //đường dẫn
    var uri: String = ""// default for file in phone
    var uriInTheme: String = ""// e1/videoEffect/output.webm
    var pathFolderEffect: String = "" // data/8523-123/pack-1/e1/videoEffect
    var folderEffect: String = "" // pack-1/e1/videoEffect ..... webm

    // các giá trị tính toán trong quá trình xử lý
    var indexFrameDrawCurrent = 0
    var startIndexFrame = 0

    /**
     * totalFrame is only updated here, so set startIndexFrame before endIndexFrame; e.g. start 10,
     * end 70 gives 60.
     */
    var endIndexFrame = 0
        set(value) {
            field = value
            totalFrame = endIndexFrame - startIndexFrame
        }

    //tổng frame của hiệu ứng
    var totalFrame = 0

    //true khi load lại dữ liệu từ file
    var isReloadFromCache = false

    //tốc độ
    var speed: Int = 1

    //kiểu vẽ
    var drawMode: PorterDuff.Mode = PorterDuff.Mode.SCREEN

    //có cần tách nền không
    var isNeedCutBody = false

    //có hiển thị không
    var isDraw = false

    //có cắt chứng trỏ giữa kéo đầy khung
    var isCenterCrop: Boolean = true

    var isCenterInside = false

    //size canvas
    @Transient
    var sizeCanvasCurrent: Point = Point(0, 0)

    var jsonObjectDataOfItem = ""

    fun clone(isRandomKey: Boolean = true): ItemEffectData {
        val s=ManagerData.buildGson().toJson(this)
        val data=ManagerData.buildGson().fromJson(s,ItemEffectData::class.java)
        if(isRandomKey)
            data.keyInHasMap = System.currentTimeMillis()
        return data
    }
}
