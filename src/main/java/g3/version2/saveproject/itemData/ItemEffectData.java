package g3.version2.saveproject.itemData;

import android.graphics.Point;
import android.graphics.PorterDuff;

import g3.version2.saveproject.ManagerData;

//dữ liệu hiệu ứng có trên video
// Java so that both spellings reach every member: Kotlin property access (isDraw, startIndexFrame)
// and the accessor calls (setDraw(..), getStartIndexFrame()) the effect files use.
public class ItemEffectData {
    //--------> giao dien
    private int positionInAdapter = 0;
    private int positionInListData = 0;
    private boolean isFromTheme = false;

    //đường dẫn và các giá trị để xét xem e của dữ liệu
    private String keyEffect = ""; //pack-1/e105/videoEffect/output1.webm ...webm
    /**
     * Millisecond time as the key; two items made or cloned in the same millisecond get the same
     * key.
     */
    private long keyInHasMap = System.currentTimeMillis();// default object hash
    private String typeDefineEffect = "";//local ,dowload , dowload_prepare,... (g3.videoeditor.util.AppConfig)
    private String title = "";//effect e23/videoEffect/sss.webm

    //đường dẫn
    private String uri = "";// default for file in phone
    private String uriInTheme = "";// e1/videoEffect/output.webm
    private String pathFolderEffect = ""; // data/8523-123/pack-1/e1/videoEffect
    private String folderEffect = ""; // pack-1/e1/videoEffect ..... webm

    // các giá trị tính toán trong quá trình xử lý
    private int indexFrameDrawCurrent = 0;
    private int startIndexFrame = 0;

    private int endIndexFrame = 0;

    //tổng frame của hiệu ứng
    private int totalFrame = 0;

    //true khi load lại dữ liệu từ file
    private boolean isReloadFromCache = false;

    //tốc độ
    private int speed = 1;

    //kiểu vẽ
    private PorterDuff.Mode drawMode = PorterDuff.Mode.SCREEN;

    //có cần tách nền không
    private boolean isNeedCutBody = false;

    //có hiển thị không
    private boolean isDraw = false;

    //có cắt chứng trỏ giữa kéo đầy khung
    private boolean isCenterCrop = true;

    private boolean isCenterInside = false;

    //size canvas
    private transient Point sizeCanvasCurrent = new Point(0, 0);

    private String jsonObjectDataOfItem = "";

    public ItemEffectData clone(boolean isRandomKey) {
        String s = ManagerData.Companion.buildGson().toJson(this);
        ItemEffectData data = ManagerData.Companion.buildGson().fromJson(s, ItemEffectData.class);
        if (isRandomKey)
            data.keyInHasMap = System.currentTimeMillis();
        return data;
    }

    @Override
    public ItemEffectData clone() {
        return clone(true);
    }

    public int getPositionInAdapter() { return positionInAdapter; }
    public void setPositionInAdapter(int positionInAdapter) { this.positionInAdapter = positionInAdapter; }

    public int getPositionInListData() { return positionInListData; }
    public void setPositionInListData(int positionInListData) { this.positionInListData = positionInListData; }

    public boolean isFromTheme() { return isFromTheme; }
    public boolean getFromTheme() { return isFromTheme; }
    public void setFromTheme(boolean fromTheme) { isFromTheme = fromTheme; }

    public String getKeyEffect() { return keyEffect; }
    public void setKeyEffect(String keyEffect) { this.keyEffect = keyEffect; }

    public long getKeyInHasMap() { return keyInHasMap; }
    public void setKeyInHasMap(long keyInHasMap) { this.keyInHasMap = keyInHasMap; }

    public String getTypeDefineEffect() { return typeDefineEffect; }
    public void setTypeDefineEffect(String typeDefineEffect) { this.typeDefineEffect = typeDefineEffect; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }

    public String getUriInTheme() { return uriInTheme; }
    public void setUriInTheme(String uriInTheme) { this.uriInTheme = uriInTheme; }

    public String getPathFolderEffect() { return pathFolderEffect; }
    public void setPathFolderEffect(String pathFolderEffect) { this.pathFolderEffect = pathFolderEffect; }

    public String getFolderEffect() { return folderEffect; }
    public void setFolderEffect(String folderEffect) { this.folderEffect = folderEffect; }

    public int getIndexFrameDrawCurrent() { return indexFrameDrawCurrent; }
    public void setIndexFrameDrawCurrent(int indexFrameDrawCurrent) { this.indexFrameDrawCurrent = indexFrameDrawCurrent; }

    public int getStartIndexFrame() { return startIndexFrame; }
    public void setStartIndexFrame(int startIndexFrame) { this.startIndexFrame = startIndexFrame; }

    public int getEndIndexFrame() { return endIndexFrame; }

    /**
     * totalFrame is only updated here, so set startIndexFrame before endIndexFrame; e.g. start 10,
     * end 70 gives 60.
     */
    public void setEndIndexFrame(int endIndexFrame) {
        this.endIndexFrame = endIndexFrame;
        totalFrame = this.endIndexFrame - startIndexFrame;
    }

    public int getTotalFrame() { return totalFrame; }
    public void setTotalFrame(int totalFrame) { this.totalFrame = totalFrame; }

    public boolean isReloadFromCache() { return isReloadFromCache; }
    public boolean getReloadFromCache() { return isReloadFromCache; }
    public void setReloadFromCache(boolean reloadFromCache) { isReloadFromCache = reloadFromCache; }

    public int getSpeed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }

    public PorterDuff.Mode getDrawMode() { return drawMode; }
    public void setDrawMode(PorterDuff.Mode drawMode) { this.drawMode = drawMode; }

    public boolean isNeedCutBody() { return isNeedCutBody; }
    public boolean getNeedCutBody() { return isNeedCutBody; }
    public void setNeedCutBody(boolean needCutBody) { isNeedCutBody = needCutBody; }

    public boolean isDraw() { return isDraw; }
    public boolean getDraw() { return isDraw; }
    public void setDraw(boolean draw) { isDraw = draw; }

    public boolean isCenterCrop() { return isCenterCrop; }
    public void setCenterCrop(boolean centerCrop) { isCenterCrop = centerCrop; }

    public boolean isCenterInside() { return isCenterInside; }
    public void setCenterInside(boolean centerInside) { isCenterInside = centerInside; }

    public Point getSizeCanvasCurrent() { return sizeCanvasCurrent; }
    public void setSizeCanvasCurrent(Point sizeCanvasCurrent) { this.sizeCanvasCurrent = sizeCanvasCurrent; }

    public String getJsonObjectDataOfItem() { return jsonObjectDataOfItem; }
    public void setJsonObjectDataOfItem(String jsonObjectDataOfItem) { this.jsonObjectDataOfItem = jsonObjectDataOfItem; }
}
