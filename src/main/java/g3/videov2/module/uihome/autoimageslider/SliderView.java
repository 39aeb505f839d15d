/*
 * Custom slider that stacks a ViewPager2 with a dot indicator drawn along the bottom. The pager's
 * page callback feeds the indicator and an optional page listener. An adapter observer keeps the
 * dot count in step with the adapter. A main-thread Runnable turns pages on a timer once
 * startAutoCycle has been called. Attaching to the window restarts that timer and detaching
 * cancels it, so no page turn is posted while the view is off screen.
 */
package g3.videov2.module.uihome.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import g3.videov2.module.uihome.autoimageslider.customindicatorview.animation.type.IndicatorAnimationType;

/**
 * Image slider: a horizontal pager of pictures with a dot indicator, which can turn its pages by
 * itself every few seconds.
 */
public class SliderView extends FrameLayout {

    /** Called with the index of the page that becomes current. */
    public interface OnSliderPageListener {
        void onSliderPageChanged(int position);
    }

    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    public static final int AUTO_CYCLE_DIRECTION_LEFT = 1;

    private final ViewPager2 viewPager;
    private final IndicatorView indicatorView;
    /**
     * This Handler runs on the main looper, so the cycle Runnable can touch the pager directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView.Adapter<?> sliderAdapter;
    private boolean infinite = true;
    private int autoCycleDirection = AUTO_CYCLE_DIRECTION_RIGHT;
    private long scrollTimeMs = 2000;
    private boolean autoCycle;
    private OnSliderPageListener currentPageListener;

    /**
     * Any insert, remove or full change on the adapter resets the dot count to the adapter's item
     * count.
     */
    private final RecyclerView.AdapterDataObserver countObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            indicatorView.setCount(sliderAdapter == null ? 0 : sliderAdapter.getItemCount());
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    private final Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting ends the loop until startAutoCycle runs again.
            if (!autoCycle || sliderAdapter == null) {
                return;
            }
            int count = sliderAdapter.getItemCount();
            if (count > 1) {
                int step = autoCycleDirection == AUTO_CYCLE_DIRECTION_LEFT ? -1 : 1;
                int next = viewPager.getCurrentItem() + step;
                if (next >= count || next < 0) {
                    // Without infinite paging the cycle stops at the last page.
                    if (!infinite) {
                        // This return skips the repost, so the cycle also stops at the first page
                        // when it runs left.
                        return;
                    }
                    // Adding count keeps the result non-negative, because Java's % keeps the sign
                    // of the dividend. With 5 pages, going right from page 4 gives 5 and (5+5)%5 =
                    // 0. Going left from page 0 gives -1 and (-1+5)%5 = 4.
                    next = (next + count) % count;
                }
                viewPager.setCurrentItem(next, true);
            }
            // The Runnable reposts itself even with one page or none, so pages added later start
            // turning without another start call.
            handler.postDelayed(this, scrollTimeMs);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorView = new IndicatorView(context);
        // 16 dp turned into pixels. At density 3 this gives 48 px, so the dots get a radius of 12
        // px.
        int dotHeight = (int) (16 * getResources().getDisplayMetrics().density);
        addView(indicatorView, new LayoutParams(LayoutParams.MATCH_PARENT, dotHeight,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorView.setPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setPosition(position, 0f);
                if (currentPageListener != null) {
                    currentPageListener.onSliderPageChanged(position);
                }
            }
        });
    }

    public RecyclerView.Adapter<?> getSliderAdapter() {
        return sliderAdapter;
    }

    public void setSliderAdapter(RecyclerView.Adapter<?> adapter) {
        setSliderAdapter(adapter, true);
    }

    /** With infinite false the automatic turning stops at the last page instead of starting over. */
    public void setSliderAdapter(RecyclerView.Adapter<?> adapter, boolean infinite) {
        if (sliderAdapter != null) {
            // The old adapter is unregistered first, so its later changes cannot overwrite the new
            // adapter's dot count.
            sliderAdapter.unregisterAdapterDataObserver(countObserver);
        }
        this.sliderAdapter = adapter;
        this.infinite = infinite;
        viewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(countObserver);
        }
        // The observer only reports later changes, so the current count is set here right away.
        indicatorView.setCount(adapter == null ? 0 : adapter.getItemCount());
    }

    public void setIndicatorAnimation(IndicatorAnimationType type) {
        indicatorView.animationType = type;
    }

    /** SIMPLETRANSFORMATION keeps the pager's own slide, with no extra page transformation. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        // The argument is not read; every call clears any page transformer.
        viewPager.setPageTransformer(null);
    }

    public void setAutoCycleDirection(int direction) {
        this.autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        indicatorView.selectedColor = color;
        indicatorView.invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        indicatorView.unselectedColor = color;
        indicatorView.invalidate();
    }

    public void setScrollTimeInSec(int seconds) {
        // Multiplying by a long keeps large second values from overflowing int. For example, 3
        // becomes 3000 ms. A turn that is already posted keeps its old delay.
        this.scrollTimeMs = seconds * 1000L;
    }

    public void startAutoCycle() {
        autoCycle = true;
        // Removing first means repeated calls, including the one from onAttachedToWindow, leave
        // exactly one pending turn.
        handler.removeCallbacks(cycleRunnable);
        handler.postDelayed(cycleRunnable, scrollTimeMs);
    }

    public void setIndicatorVisibility(boolean visible) {
        indicatorView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCurrentPageListener(OnSliderPageListener listener) {
        this.currentPageListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Callbacks are cancelled before detaching so a detached view does not keep turning pages.
        // The autoCycle flag stays set, which lets reattaching resume the cycle.
        handler.removeCallbacks(cycleRunnable);
        super.onDetachedFromWindow();
    }

    /** Row of dots, one a page; the current page's dot has the selected colour. */
    private static class IndicatorView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int selectedColor = Color.WHITE;
        int unselectedColor = Color.GRAY;
        IndicatorAnimationType animationType;
        private int count;
        private float position;

        IndicatorView(Context context) {
            super(context);
        }

        void setCount(int count) {
            this.count = count;
            invalidate();
        }

        /** SLIDE follows the swipe offset; otherwise the mark waits for the page to settle. */
        void setPosition(int page, float offset) {
            // With any other type, including null, the mark only moves when the offset is zero,
            // which happens on page selection.
            if (animationType == IndicatorAnimationType.SLIDE) {
                position = page + offset;
            } else if (offset == 0f) {
                position = page;
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (count <= 0) {
                return;
            }
            // The layout scales with the view's height. For height 48, width 300 and 3 dots:
            // radius 12, gap 36, start (300-72)/2 = 114, so the dots sit at x 114, 150 and 186.
            float radius = getHeight() / 4f;
            float gap = radius * 3;
            float start = (getWidth() - (count - 1) * gap) / 2f;
            float cy = getHeight() / 2f;
            paint.setColor(unselectedColor);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(start + i * gap, cy, radius, paint);
            }
            paint.setColor(selectedColor);
            // A fractional position such as 1.5 puts the selected dot at 114 + 54 = 168, between
            // two dots, which is how SLIDE follows the swipe.
            canvas.drawCircle(start + position * gap, cy, radius, paint);
        }
    }
}
