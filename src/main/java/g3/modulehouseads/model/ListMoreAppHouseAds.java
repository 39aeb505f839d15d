/*
 * Wraps a list of house-ad app entries in list_app, with a getter and a setter.
 */
package g3.modulehouseads.model;

import java.util.ArrayList;

public class ListMoreAppHouseAds {
    private ArrayList<MoreAppHouseAds> list_app;

    public ArrayList<MoreAppHouseAds> getList_app() {
        return list_app;
    }

    public void setList_app(ArrayList<MoreAppHouseAds> list_app) {
        this.list_app = list_app;
    }
}
