package g3.videov2.module.toolsvideo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.TimeBar;

import g3.videov2.module.toolsvideo.R;
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener;

/**
 * The tools' player controls: ExoPlayer's control view (layout from app:controller_layout_id) that
 * always stays shown, and that tells the screen when the user starts and stops dragging the time
 * bar.
 */
public class CustomPlayerControlView extends PlayerControlView {

    /**
     * Receives the playing position and the buffered position, in milliseconds.
     */
    public interface ProgressUpdateListener extends PlayerControlView.ProgressUpdateListener {
    }

    @Nullable
    private OnCustomScrubListener mOnCustomScrubListener;

    public CustomPlayerControlView(Context context) {
        this(context, null);
    }

    public CustomPlayerControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPlayerControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setShowTimeoutMs(0);
        View timeBar = findViewById(R.id.exo_progress);
        if (timeBar instanceof TimeBar) {
            ((TimeBar) timeBar).addListener(new TimeBar.OnScrubListener() {
                @Override
                public void onScrubStart(TimeBar timeBar, long position) {
                    if (mOnCustomScrubListener != null) mOnCustomScrubListener.onStart();
                }

                @Override
                public void onScrubMove(TimeBar timeBar, long position) {
                }

                @Override
                public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                    if (mOnCustomScrubListener != null) mOnCustomScrubListener.onStop();
                }
            });
        }
    }

    public void setOnCustomScrubListener(@Nullable OnCustomScrubListener onCustomScrubListener) {
        mOnCustomScrubListener = onCustomScrubListener;
    }
}
