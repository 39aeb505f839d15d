/*
 * A text view that makes its measured width one tenth larger while keeping the measured height.
 */
package g3.module.pickimage.customview;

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
        int width = getMeasuredWidth();
        // For example, a measured width of 200 px gives a shift of 20 and a final width of 220.
        // The cast truncates, so widths under 10 px gain nothing.
        int shift = (int) (width * 0.1f);
        width += shift;
        setMeasuredDimension(width, getMeasuredHeight());
    }
}
