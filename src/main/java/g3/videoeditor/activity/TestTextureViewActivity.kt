/*
 * A test screen that plays two video files on two TextureViews and copies each rendered frame into
 * an ImageView. When its texture becomes available, each surface listener builds a MediaPlayer on
 * it and prepares it asynchronously. When the texture is destroyed, the listener releases both the
 * player and the Surface. The button moves both players forward together through ttt, which is the
 * only place playback starts.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.widget.Button
import android.widget.ImageView

import g3.videoeditor.R

class TestTextureViewActivity : Activity() {
    private var mTextureView1: TextureView? = null
    private var mTextureView2: TextureView? = null
    private var mMediaPlayer1: MediaPlayer? = null
    private var mMediaPlayer2: MediaPlayer? = null
    var time = 0
    private var surface1: Surface? = null
    private var surface2: Surface? = null
    var tag = "HELLO"
    var iamgeCCC1: ImageView? = null
    var iamgeCCC2: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Players are created here, and are created again in onSurfaceTextureAvailable if a
        // destroyed texture has cleared them.
        mMediaPlayer1 = MediaPlayer()
        mMediaPlayer2 = MediaPlayer()
        setContentView(R.layout.activity_ttt)
        mTextureView1 = findViewById(R.id.ttttt)
        mTextureView1?.setSurfaceTextureListener(surfaceTextureListener1)
        mTextureView2 = findViewById(R.id.ttttt2)
        mTextureView2?.setSurfaceTextureListener(surfaceTextureListener2)
        iamgeCCC1 = findViewById<ImageView>(R.id.iamgeCCC)
        iamgeCCC2 = findViewById<ImageView>(R.id.iamgeCC2)
        findViewById<Button>(R.id.button).setOnClickListener {
            ttt()
        }
    }

    /**
     * Property initializers run during construction, before onCreate, so this listener already
     * exists when onCreate registers it.
     */
    var surfaceTextureListener1: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            if (mMediaPlayer1 == null) mMediaPlayer1 = MediaPlayer()
            mMediaPlayer1?.setDataSource("/sdcard/DCIM/Camera/20220403_232231.mp4")
            surface1 = Surface(surfaceTexture)
            mMediaPlayer1?.setSurface(surface1)
            // Preparation is asynchronous and the prepared listener is empty, so nothing plays
            // until ttt calls start.
            mMediaPlayer1?.prepareAsync()
            mMediaPlayer1?.setOnPreparedListener {
            }
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {

        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            mMediaPlayer1?.stop()
            mMediaPlayer1?.release()
            mMediaPlayer1 = null
            surface1?.release()
            surface1 = null
            // Returning true lets the TextureView release the SurfaceTexture. The player is
            // released here, so ttt after this point does nothing until the texture returns.
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {


            // Times the getBitmap copy of the current frame and logs the elapsed milliseconds,
            // once for every new frame.
            val t = System.currentTimeMillis()
            val bitmap = mTextureView1?.getBitmap()
            Log.d(tag, "t = " + (System.currentTimeMillis() - t))

            // Puts the copied frame in the first ImageView, so the image follows the texture frame
            // by frame.
            iamgeCCC1?.setImageBitmap(bitmap)


        }
    }
    var surfaceTextureListener2: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            // Same setup as the first listener, for the second file and surface.
            if (mMediaPlayer2 == null) mMediaPlayer2 = MediaPlayer()
            mMediaPlayer2?.setDataSource("/sdcard/DCIM/Camera/2022-06-24-220315124.mp4")
            surface2 = Surface(surfaceTexture)
            mMediaPlayer2?.setSurface(surface2)
            mMediaPlayer2?.prepareAsync()
            mMediaPlayer2?.setOnPreparedListener {
            }
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {

        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            mMediaPlayer2?.stop()
            mMediaPlayer2?.release()
            mMediaPlayer2 = null
            surface2?.release()
            surface2 = null
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {

            // Copies each frame into the second ImageView, without timing it.
            val bitmap = mTextureView2?.getBitmap()
            iamgeCCC2?.setImageBitmap(bitmap)


        }
    }

    fun ttt() {
        // Each press moves the shared position forward 100 ms: the first press seeks both players
        // to 100 ms, the second to 200 ms, and so on, and then starts both so they play from the
        // same point.
        time += 100
        mMediaPlayer1?.seekTo(time)
        mMediaPlayer2?.seekTo(time)
        mMediaPlayer1?.start()
        mMediaPlayer2?.start()
    }


    companion object {
        /**
         * Opens this screen from the given activity with an explicit intent.
         */
        fun startTestTextureViewActivity(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    TestTextureViewActivity::class.java
                )
            )
        }
    }
}
