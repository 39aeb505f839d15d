/*
 * Shows the splash screen full-screen without a title bar and sizes its logo container from the
 * screen dimensions.
 */
package g3.videov2.module.uihome.activity

import android.os.Bundle
import android.util.AndroidRuntimeException
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.appinterface.OnSplashListener
import g3.videov2.module.uihome.utils.UiHomeAppUtils

open class SplashActivityV2 : LocaleAwareCompatActivity() {

    private var widthIconSplash: Int = 0
    private var heightIconSplashMake: Int = 0
    var mOnSplashListener: OnSplashListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature throws AndroidRuntimeException if it runs after content is added,
        // so it comes before setContentView. A failure is only logged, and the layout still loads.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } catch (ex: AndroidRuntimeException) {
            ex.printStackTrace()
        }

        setContentView(R.layout.ui_home_splash_activity)

        // The logo box is 42% of screen width and 45.2% of screen height, truncated. For example,
        // a 1080x1920 screen gives 453x867 pixels.
        widthIconSplash = (UiHomeAppUtils().getScreenWidth(this) * 0.42).toInt()
        heightIconSplashMake = (UiHomeAppUtils().getScreenHeight(this) * 0.452).toInt()

        val uiHomeLayoutLogo: RelativeLayout = findViewById(R.id.uiHomeLayoutLogo)
        UiHomeAppUtils().resizeViewByPixel(uiHomeLayoutLogo, widthIconSplash, heightIconSplashMake)
    }

}
