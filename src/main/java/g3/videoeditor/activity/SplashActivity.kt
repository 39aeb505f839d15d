/*
 * Launch screen that does one-time app setup and then hands off to the home screen. onCreate goes
 * full screen, sets the layout, initializes AppConst, starts InApp setup, requests the more-apps
 * list, starts the home activity and finishes itself. A private routine compares two ways of
 * rotating a bitmap by timing them.
 */
package g3.videoeditor.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import g3.moduleadsmanager.AdsManager
import g3.videoeditor.AppConst
import g3.videoeditor.ControlMoreApp
import g3.videoeditor.InApp
import g3.videoeditor.R
import g3.videoeditor.util.UtilActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import lib.mylibutils.MyLog
import zensaria.util.UtilLib

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.activity_splash)

        AppConst.init(this)
        // Only the third callback acts; when it fires, the ads manager is flagged premium.
        InApp().init(this, {}, {}, {
            // on Vip
            AdsManager.getInstance1().isPremium = true
        })
        ControlMoreApp.requestUpdateListMoreApp(this)
        startActivity(Intent(this, DirectUiHomeActivity::class.java))
        // Finishing here removes the splash screen from the back stack, so Back from home does not
        // return to it.
        finish()
    }

    /**
     * Runs 101 passes because 0..100 is inclusive. Each pass draws a decoded file onto a new
     * 1280x1280 canvas through a 90-degree matrix and times it, then times the library's
     * rotateBitmap doing the same turn.
     */
    private fun testBitmap() {
        for (i in 0..100) {
            val newBmp = Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888)
            val canvasNewBmp = Canvas(newBmp)
            val oldBmp = BitmapFactory.decodeFile("/sdcard/DCIM/Camera/20220308_225954.jpg")
            var st = System.currentTimeMillis()
            val matrix = android.graphics.Matrix()
            // The pivot is the canvas centre, which is 640,640 here, so the image turns about the
            // middle and not the top-left corner.
            matrix.setRotate(
                90f,
                (canvasNewBmp.width / 2).toFloat(),
                (canvasNewBmp.height / 2).toFloat()
            )
            canvasNewBmp.drawBitmap(oldBmp, matrix, null)
            val timeDrawMatrix = System.currentTimeMillis() - st
            MyLog.d("testBitmap", "Time draw with matrix = $timeDrawMatrix")

            st = System.currentTimeMillis()
            UtilLib.getInstance().rotateBitmap(oldBmp, 90f)
            val timeRotate = System.currentTimeMillis() - st
            MyLog.d("testBitmap", "Time rotate bitmap = $timeRotate")
            // A positive result means the matrix draw was slower than rotateBitmap.
            MyLog.d("testBitmap", "timeDrawMatrix - timeRotate = ${(timeDrawMatrix - timeRotate)}")
        }
    }
}
