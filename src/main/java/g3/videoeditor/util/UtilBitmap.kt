/*
 * Provides two bitmap helpers, and each returns a new bitmap. One is a RenderScript Gaussian blur
 * that keeps the input's width and height and always outputs ARGB_8888. The other inverts a mask
 * by drawing it with XOR over a solid red canvas.
 */
package g3.videoeditor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object UtilBitmap {


    fun blurBitmap(mContext : Context? , input: Bitmap, radiusParam : Int): Bitmap {
        // ScriptIntrinsicBlur supports a radius of at most 25
        var mRadius = radiusParam
        // Radii of zero or below return an unblurred ARGB_8888 copy of the input.
        if (radiusParam <= 0) {
            return input.copy(Bitmap.Config.ARGB_8888, true)
        }
        // For example, a radius of 40 is clamped to 25, so every value above 25 blurs the same as
        // 25.
        if (radiusParam > 25) {
            mRadius = 25
        }
        val rs = RenderScript.create(mContext)
        val inputAllocation = Allocation.createFromBitmap(rs, input)
        // U8_4 is the element type for four 8-bit channels per pixel, which matches the ARGB_8888
        // output bitmap.
        val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        blurScript.setRadius(mRadius.toFloat())
        blurScript.setInput(inputAllocation)
        val outBimap = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
        val tmpOut = Allocation.createFromBitmap(rs, outBimap)
        // forEach writes the blurred pixels only into the tmpOut allocation, and copyTo is needed
        // to move them into outBimap before it is returned.
        blurScript.forEach(tmpOut)
        tmpOut.copyTo(outBimap)
        // The RenderScript context is destroyed only after the copy, because the allocations can't
        // be used once it is gone.
        rs.destroy()
        return outBimap
    }
    // Inverts the mask: fills red and XORs the mask over it
    fun mirrorMask(maskBitmap: Bitmap): Bitmap {
        val invertedMaskBitmap = Bitmap.createBitmap(maskBitmap.width, maskBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(invertedMaskBitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        canvas.drawColor(Color.RED)
        // With an opaque red destination, XOR leaves red at alpha 1 minus the mask's alpha, so a
        // mask pixel at alpha 0.25 becomes red at 0.75 and an opaque one becomes clear.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
        return invertedMaskBitmap
    }

}
