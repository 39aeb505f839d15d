package zensaria.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Dialog helpers shared by the popups.
 */
public class UtilDialog {

    /** Gives the dialog's window a transparent background, so the layout's own shape shows. */
    public static void setBackGroundTras(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
