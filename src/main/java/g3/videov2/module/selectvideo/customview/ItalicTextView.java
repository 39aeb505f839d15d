/*
 * Lays the text out as usual, then widens only the measured width by ten percent so the text gets
 * extra room on the right.
 */
package g3.videov2.module.selectvideo.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ItalicTextView extends AppCompatTextView {
    public ItalicTextView(Context context) {
        super(context);
    }

    public ItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The cast drops the fraction of the extra width: a measured width of 205 gains 20 (from
        // 20.5), giving 225.
        int newMeasuredWidth = measuredWidth + (int) (measuredWidth * 0.1f);
        setMeasuredDimension(newMeasuredWidth,getMeasuredHeight());
    }
}
