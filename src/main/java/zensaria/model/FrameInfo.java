package zensaria.model;

import java.io.Serializable;

/** A frame offered in the frame grid: its grid style (the page it belongs to) and its thumbnail. */
public class FrameInfo implements Serializable {
    private int gridStyle;
    private String thumbPath;

    public FrameInfo(int gridStyle, String thumbPath) {
        this.gridStyle = gridStyle;
        this.thumbPath = thumbPath;
    }

    public int getGridStyle() {
        return gridStyle;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
