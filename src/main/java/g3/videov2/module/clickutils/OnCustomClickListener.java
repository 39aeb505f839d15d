package g3.videov2.module.clickutils;

import android.view.MotionEvent;
import android.view.View;

/**
 * A click that came through the press animation of {@link LibClickAnimUtils}, with the release event.
 */
public interface OnCustomClickListener {
    void onCustomClick(View v, MotionEvent event);
}
