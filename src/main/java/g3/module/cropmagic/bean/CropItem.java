package g3.module.cropmagic.bean;

import android.graphics.Point;

/**
 * One crop ratio in the ratio lists: its width:height as a Point, the icons shown when it is
 * selected or not, and whether it is the selected one.
 */
public class CropItem {
    private Point point = new Point(1, 1);
    private int idIcon;
    private int idIconSelected;
    private boolean selected;

    public CropItem() {
    }

    public CropItem(Point point, int idIcon, int idIconSelected) {
        this.point = point;
        this.idIcon = idIcon;
        this.idIconSelected = idIconSelected;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public int getIdIcon() {
        return idIcon;
    }

    public int getIdIconSelected() {
        return idIconSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
