/*
 * Callbacks a frame grid pager sends its host: page changes with their grid style, display size,
 * item taps.
 */
package zensaria.myinterface;

import android.view.View;

import zensaria.model.FrameInfo;

/** Events of the frame grid pager. */
public interface OnViewPagerListener {
    void onPageChanged(int position, int gridStyle);

    void onDisplaySize(int width, int height);

    void onItemClicked(int position, View view, FrameInfo frameInfo);
}
