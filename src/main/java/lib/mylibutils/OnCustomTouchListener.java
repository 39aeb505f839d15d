/*
 * Four touch callbacks, each given the view and its motion event, split into down, up, move-out
 * and any other action.
 */
package lib.mylibutils;

import android.view.MotionEvent;
import android.view.View;

public interface OnCustomTouchListener {
    void OnCustomTouchDown(View v, MotionEvent event);
    void OnCustomTouchUp(View v, MotionEvent event);
    void OnCustomTouchMoveOut(View v, MotionEvent event);
    void OnCustomTouchOther(View v, MotionEvent event);
}
