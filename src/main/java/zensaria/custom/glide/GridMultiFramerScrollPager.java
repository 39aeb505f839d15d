/*
 * Shows framed thumbnails in a ViewPager, where each page is one grid style holding a grid of
 * FrameInfo items. A caller gets an instance from newInstance, chains addStyleAndData once per
 * style, then grid, optionally targetSize, listener, reverse and scrollable, and finally calls
 * show. FramePagerAdapter builds one FrameFragment per style and hands it that style's list
 * through a Bundle. Each fragment lays out a RecyclerView grid, measures it after layout, and
 * fills its ListFrameAdapter with the computed cell and thumbnail sizes. Grid size, thumbnail
 * size, flags, listener and style order are static, so every instance and every fragment shares
 * them.
 */
package zensaria.custom.glide;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zensaria.custom.CustomGridLayoutManager;
import zensaria.model.FrameInfo;
import zensaria.myinterface.OnViewPagerListener;
import zensaria.util.ExtraUtils;
import zensaria.util.L;
import zensaria.util.R;

public class GridMultiFramerScrollPager {

    /**
     * Bundle key written by getItem and read back by showListFrame.
     */
    private static final String BUNDLE_KEY_FRAME = "FRAME_DATA";
    public static final String TAG = "GridMultiFramerScrollPager";

    private Context mContext;
    private FragmentManager mFragmentManager;
    private ViewPager mPager;
    private FramePagerAdapter mAdapter;
    /**
     * Page count, fixed when grid() runs.
     */
    private int mMaxPager = 0;
    private int mTOTAL_ITEM_ON_PAGE = 0;
    /**
     * Set after the first show so the page-change listener is added to the pager only once.
     */
    private boolean mPageTracking;
    /**
     * Static so the static FrameFragment can read them; the values from the most recently
     * configured instance apply to every fragment.
     */
    private static int mRows, mColumns;
    private static int mOriginThumbWidth, mOriginThumbHeight;
    private static OnViewPagerListener mListener;
    private static boolean mScrollEnable, mReverseLayout;
    /**
     * Styles in insertion order, where page n shows the style at index n; a new instance's first
     * addStyleAndData replaces this list.
     */
    private static ArrayList<Integer> GRID_STYLE_KEYS;
    /**
     * Maps a style to its frames; grid() checks that this map exists.
     */
    private Map<Integer, List<FrameInfo>> mMultiFrameData;

    public static GridMultiFramerScrollPager newInstance(Context context, FragmentManager fragmentManager
            , ViewPager viewPager) {
        GridMultiFramerScrollPager instance = new GridMultiFramerScrollPager();
        instance.mContext = context;
        instance.mFragmentManager = fragmentManager;
        instance.mPager = viewPager;
        return instance;
    }

    private void trackingPagerChanged() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset
                    , int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mAdapter != null && mListener != null) {
                    // Reports the newly selected page and its style, looked up through the adapter
                    // most recently set by show.
                    mListener.onPageChanged(position, mAdapter.getGridStyle(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public GridMultiFramerScrollPager addStyleAndData(int gridStyle, List<FrameInfo> listFrames) {
        if (mMultiFrameData == null) {
            mMultiFrameData = new HashMap<>();
            GRID_STYLE_KEYS = new ArrayList<>();
        }
        // The duplicate check throws before the key is appended, so GRID_STYLE_KEYS and the map
        // stay in step.
        if (mMultiFrameData.containsKey(gridStyle)) {
            throw new RuntimeException("Don't add duplicate keys");
        } else mMultiFrameData.put(gridStyle, listFrames);
        GRID_STYLE_KEYS.add(gridStyle);
        return this;
    }

    /**
     * Only the aspect ratio of this size is used; if either value is zero or less, thumbnails get
     * size 0.
     */
    public GridMultiFramerScrollPager targetSize(int width, int height) {
        mOriginThumbWidth = width;
        mOriginThumbHeight = height;
        return this;
    }

    public GridMultiFramerScrollPager grid(int columns, int rows) {
        if (mMultiFrameData == null)
            throw new RuntimeException("You must call addStyleAndData() method first.");
        else {
            mRows = rows;
            mColumns = columns;
            // For example, grid(3, 2) gives 3 columns, 2 rows and 6 items per page; this count is
            // read only by the adapter's log line.
            mTOTAL_ITEM_ON_PAGE = mColumns * mRows;
            // The page count covers only the styles added so far, so a style added after grid()
            // gets no page.
            mMaxPager = mMultiFrameData.size();
            // Keeps up to three pages on each side of the current one alive.
            mPager.setOffscreenPageLimit(3);
        }
        return this;
    }

    public GridMultiFramerScrollPager listener(OnViewPagerListener listener) {
        mListener = listener;
        return this;
    }

    public GridMultiFramerScrollPager reverse(boolean reverse) {
        // Read when each fragment's view is created, so it affects only fragments built after this
        // call.
        mReverseLayout = reverse;
        return this;
    }

    public GridMultiFramerScrollPager scrollable(boolean selfScroll) {
        mScrollEnable = selfScroll;
        return this;
    }

    public void show() {
        show(0);
    }

    /**
     * The page-change listener is registered on the first call only, so onPageChanged fires once
     * per page change.
     */
    public void show(int page) {
        if (!mPageTracking) {
            trackingPagerChanged();
            mPageTracking = true;
        }
        // Clearing the adapter first makes the pager destroy the old adapter's pages before the
        // new adapter is attached.
        mPager.setAdapter(null);
        mAdapter = new FramePagerAdapter(mFragmentManager);
        mPager.setAdapter(mAdapter);
        // Out-of-range pages are clamped by ViewPager to the first or last page.
        mPager.setCurrentItem(page);
    }

    public class FramePagerAdapter extends FragmentStatePagerAdapter {
        private final String TAG = GridMultiFramerScrollPager.TAG;
        private Map<Integer, Integer> mMapData = new HashMap<>();

        FramePagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page's fragment is resumed; the neighbouring
            // pages stay started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            L.d(TAG, "MAX PAGE: " + mMaxPager);
            L.d(TAG, "MAX ITEM ON PAGE: " + mTOTAL_ITEM_ON_PAGE);
        }

        @Override
        public int getCount() {
            return mMaxPager;
        }

        /**
         * Positions whose fragment has not been built here fall back to the added style order.
         */
        int getGridStyle(int position) {
            // Linear scan of the positions recorded by getItem; for example, after getItem(2)
            // stored style 5, getGridStyle(2) returns 5.
            for (Map.Entry<Integer, Integer> entry : mMapData.entrySet())
                if (entry.getKey() == position)
                    return entry.getValue();
            return GRID_STYLE_KEYS.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            L.d(TAG, "PAGE: " + position);
            if (mMultiFrameData == null || mMultiFrameData.isEmpty())
                return null;
            else {
                int gridStyle = GRID_STYLE_KEYS.get(position);
                List<FrameInfo> itemData = mMultiFrameData.get(gridStyle);
                // Records which style this position was built with, for getGridStyle.
                mMapData.put(position, gridStyle);
                Bundle arguments = new Bundle();
                // The cast means the list given to addStyleAndData must be a Serializable List
                // such as ArrayList; otherwise this line throws ClassCastException.
                arguments.putSerializable(BUNDLE_KEY_FRAME, (Serializable) itemData);
                L.d(TAG, "ITEM ITEM: " + itemData.size());
                FrameFragment fragment = new FrameFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
        }
    }

    /**
     * Being static with a default constructor, it can be re-instantiated by the FragmentManager;
     * its data comes only from its Bundle and the outer static fields.
     */
    public static class FrameFragment extends Fragment {
        private static final String TAG = GridMultiFramerScrollPager.TAG;
        private View mRootView;
        private ListFrameAdapter mAdapter;
        private RecyclerView mRecyclerFrame;
        private List<FrameInfo> mDataFrame;
        private RelativeLayout mRootLayout;

        private void showListFrame() {
            Bundle arguments = getArguments();
            // Unchecked cast reading back the list stored by getItem under the same key.
            mDataFrame = (List<FrameInfo>) arguments.getSerializable(BUNDLE_KEY_FRAME);
            mAdapter = new ListFrameAdapter(getActivity(), mRecyclerFrame);
            // Passes on the outer class's static listener as it stands when the list is shown.
            mAdapter.setListener(mListener);
            mRecyclerFrame.setAdapter(mAdapter);
            L.d(TAG, "LIST FRAME: " + mDataFrame.size());
        }

        /**
         * Expects a non-empty list, since get(0) is read; before the list is loaded it falls back
         * to the first added style.
         */
        public int getGridStyle() {
            if (mDataFrame != null) {
                return mDataFrame.get(0).getGridStyle();
            } else return GRID_STYLE_KEYS.get(0);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The column count becomes the span count; the static scroll and reverse settings are
            // applied to the manager.
            CustomGridLayoutManager layoutManager
                    = new CustomGridLayoutManager(getActivity(), mColumns);
            layoutManager.setScrollEnabled(mScrollEnable);
            layoutManager.setReverseLayout(mReverseLayout);
            mRecyclerFrame.setLayoutManager(layoutManager);
            mRecyclerFrame.setHasFixedSize(false);

            L.d(TAG, "LIST FRAME: FrameFragment> onViewCreated");
            // The adapter starts empty, and items are added only once the layout below supplies
            // real sizes.
            showListFrame();
            //Lắng nghe để bắt sự kiện khi View đã kết xuất xong => để nó sẵn sàng cho việc tính toán
            // bên dưới (width, height)
            mRecyclerFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Example: a 1080x720 RecyclerView with 3 columns, 2 rows and a 4px no_space
                    // gives cells of 1080/3-4=356 by 720/2-4=356.
                    int noSpace = getResources().getDimensionPixelSize(R.dimen.no_space);
                    int maxWidth = mRecyclerFrame.getWidth();
                    int maxHeight = mRecyclerFrame.getHeight();
                    int width = maxWidth / mColumns - noSpace;
                    int height = maxHeight / mRows - noSpace;
                    int thumbW = 0, thumbH = 0;
                    if (mOriginThumbWidth > 0 && mOriginThumbHeight > 0) {
                        // Fits the original thumbnail inside the cell while keeping its ratio: for
                        // 300x400, the ratio is min(356/300, 356/400)=0.89, giving 267x356.
                        float ratio = Math.min(width / (float) mOriginThumbWidth, height / (float) mOriginThumbHeight);
                        thumbW = Math.round(ratio * mOriginThumbWidth);
                        thumbH = Math.round(ratio * mOriginThumbHeight);
                    }
                    if (mListener != null) {
                        mListener.onDisplaySize(width, height);
                    }
                    // Runs before the listener is removed, so the items are added exactly once, on
                    // the first layout pass.
                    mAdapter.addItems(mDataFrame, width, height, thumbW, thumbH);
                    // Without removing the listener, every later layout pass would append the same
                    // list again through addAll.
                    ExtraUtils.removeGlobalOnLayoutListener(mRecyclerFrame, this);
                    Rect rect = new Rect();
                    mRecyclerFrame.getGlobalVisibleRect(rect);
                    L.d(TAG, "RECT RECT: " + rect.left);
                }
            });
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
                , @Nullable Bundle savedInstanceState) {
            // mRecyclerFrame must be found here, because onViewCreated uses it right after.
            mRootView = inflater.inflate(R.layout.lib_fragment_frame, container, false);
            mRecyclerFrame = mRootView.findViewById(R.id.recycler_list_frame);
            return mRootView;
        }

        private class ListFrameAdapter extends RecyclerView.Adapter<ListFrameAdapter.ViewHolder> {
            private Context mContext;
            private List<FrameInfo> mArrayFrame;
            /**
             * Separate from the outer static listener; set through setListener.
             */
            private OnViewPagerListener mListener;
            private RecyclerView mHost;
            /**
             * Cell and thumbnail sizes stay 0 until addItems supplies the measured values.
             */
            private int mHostWith = 0, mHostHeight = 0;
            private int widthImage = 0, heightImage = 0;

            ListFrameAdapter(Context context, RecyclerView host) {
                mContext = context;
                mArrayFrame = new ArrayList<>();
                mHost = host;
            }

            /**
             * Appends rather than replaces; the sizes set here apply to every cell bound
             * afterwards.
             */
            void addItems(List<FrameInfo> dataFrame, int itemWidth, int itemHeight
                    , int thumbW, int thumbH) {
                mHostWith = itemWidth;
                mHostHeight = itemHeight;
                widthImage = thumbW;
                heightImage = thumbH;
                if (mArrayFrame == null)
                    mArrayFrame = new ArrayList<>();
                mArrayFrame.addAll(dataFrame);
                this.notifyDataSetChanged();
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View item = LayoutInflater.from(mContext).inflate(R.layout.lib_item_choose_frame
                        , viewGroup, false);
                return new ViewHolder(item);
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                FrameInfo item = mArrayFrame.get(position);
                // The image takes two thirds of the fitted thumbnail, dividing first: 267x356
                // gives 89*2=178 by 118*2=236.
                int imgWidth = (widthImage / 3) * 2;
                int imgHeight = (heightImage / 3) * 2;

                holder.imgFrame.getLayoutParams().width = imgWidth;
                holder.imgFrame.getLayoutParams().height = imgHeight;
                // Forcing each cell root to the computed size lets the rows and columns fill the
                // RecyclerView.
                holder.mRoot.getLayoutParams().width = mHostWith;
                holder.mRoot.getLayoutParams().height = mHostHeight;
                ExtraUtils.displayImage(mContext, holder.imgFrame, item.getThumbPath());
                // The position and item are captured at bind time; a click marks the cell root
                // selected and reports it.
                holder.mRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mRoot.setSelected(true);
                        if (mListener != null) {
                            mListener.onItemClicked(position, holder.mRoot, item);
                        }
                    }
                });
            }

            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            @Override
            public int getItemCount() {
                return mArrayFrame.size();
            }

            public void setListener(OnViewPagerListener listener) {
                this.mListener = listener;
            }

            /**
             * Holds the cell root and its image, looked up once for each inflated item view.
             */
            class ViewHolder extends RecyclerView.ViewHolder {
                ImageView imgFrame;
                RelativeLayout mRoot;

                ViewHolder(@NonNull View itemView) {
                    super(itemView);
                    mRoot = itemView.findViewById(R.id.root_item_choose_frame);
                    imgFrame = itemView.findViewById(R.id.image_frame);
                }
            }

        }
    }

}
