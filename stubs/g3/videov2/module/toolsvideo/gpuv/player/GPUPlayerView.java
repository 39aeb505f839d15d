// Stand-in for the GPU video library's GPUPlayerView (the EGL "GPUVideo" library, not served by Maven
// Central), with only the members the tools call. GL rendering is a renderer and is not rebuilt: the view
// is a SurfaceView that the ExoPlayer draws the unfiltered video on; the GlFilter is kept (and applied by
// the GPUMp4Composer stand-in when saving). It sizes itself to the video as the scale type says.
package g3.videov2.module.toolsvideo.gpuv.player;

import android.content.Context;
import android.view.SurfaceView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter;

public class GPUPlayerView extends SurfaceView {

    private SimpleExoPlayer player;
    private GlFilter glFilter;
    private PlayerScaleType playerScaleType = PlayerScaleType.RESIZE_FIT_WIDTH;
    private float videoAspect = 1f;

    private final Player.Listener videoListener = new Player.Listener() {
        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            if (videoSize.width > 0 && videoSize.height > 0) {
                videoAspect = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height;
                requestLayout();
            }
        }
    };

    public GPUPlayerView(Context context) {
        super(context);
    }

    public GPUPlayerView setSimpleExoPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.removeListener(videoListener);
            this.player.clearVideoSurfaceView(this);
        }
        this.player = player;
        if (player != null) {
            player.addListener(videoListener);
            player.setVideoSurfaceView(this);
        }
        return this;
    }

    public void setGlFilter(GlFilter glFilter) {
        this.glFilter = glFilter;
    }

    public GlFilter getGlFilter() {
        return glFilter;
    }

    public void setPlayerScaleType(PlayerScaleType playerScaleType) {
        this.playerScaleType = playerScaleType;
        requestLayout();
    }

    public void onResume() {
        setVisibility(VISIBLE);
    }

    public void onPause() {
        if (player != null) {
            player.removeListener(videoListener);
            player.clearVideoSurfaceView(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = getMeasuredWidth();
        int maxHeight = getMeasuredHeight();
        int width = maxWidth;
        int height = maxHeight;
        switch (playerScaleType) {
            case RESIZE_FIT_WIDTH:
                height = (int) (width / videoAspect);
                break;
            case RESIZE_FIT_HEIGHT:
                width = (int) (height * videoAspect);
                break;
            default:
                break;
        }
        // The picture stays inside the space the parent gives.
        if (playerScaleType != PlayerScaleType.RESIZE_NONE && maxWidth > 0 && maxHeight > 0
                && (width > maxWidth || height > maxHeight)) {
            float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
            width = (int) (width * scale);
            height = (int) (height * scale);
        }
        setMeasuredDimension(width, height);
    }
}
