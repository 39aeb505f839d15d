/*
 * Gson target for the cached JSON; list_app stays null when that key is absent.
 */
package g3.videoeditor;

import java.util.ArrayList;

public class ListMoreApp {
    private ArrayList<MoreApp> list_app;

    public ArrayList<MoreApp> getList_app() {
        return list_app;
    }

    public void setList_app(ArrayList<MoreApp> list_app) {
        this.list_app = list_app;
    }
}
