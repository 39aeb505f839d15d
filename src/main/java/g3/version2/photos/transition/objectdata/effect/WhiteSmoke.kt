/*
 * Loads and scales the smoke image for a white-smoke transition. init copies its arguments into
 * the base fields and decodes the smoke drawable. It resizes the image against a side 500 px
 * longer than the canvas width, records the resulting height, and starts top at the canvas height.
 * matrix is declared but not set here.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

import lib.mylibutils.UtilLibKotlin

class WhiteSmoke : BaseObjectDataTransition() {
	var heightBitmapSmoke = 0f
	var top = 0
	var bitmapTmp: Bitmap? = null

	override fun init(
		itemPhoto: ItemPhoto,
		typeTransition: String,
		bitmapFirst: Bitmap?,
		bitmapSecond: Bitmap?,
		canvasTransition: Canvas?, isBitmapDrawChange: Boolean
	) {
		this.itemPhoto = itemPhoto
		this.typeTransition = typeTransition
		this.bitmapFirst = bitmapFirst
		this.bitmapSecond = bitmapSecond
		this.canvasTransition = canvasTransition
		this.isBitmapDrawChange = isBitmapDrawChange

		bitmapTmp = BitmapFactory.decodeResource(
			itemPhoto.mainEditorActivity.resources,
			R.drawable.ic_white_smoke
		)

		// smoke is made wider than the canvas so it can drift across it
		val idealSideBitmap = canvasTransition!!.width + 500

		// Dividing the ideal side by width/height keeps the image's aspect ratio. For example, a
		// 400×200 image on a 1080 px canvas gives idealSideBitmap 1580, and 1580 / 2.0 = 790.
		val widthBitmapScale =
			(idealSideBitmap.toFloat() / (bitmapTmp!!.width.toFloat() / bitmapTmp!!.height.toFloat()))

		bitmapTmp = UtilLibKotlin.getResizedBitmap(
			bitmapTmp,
			widthBitmapScale.toInt(),
			idealSideBitmap
		)

		// This is the height of the resized bitmap, so it reflects whatever size getResizedBitmap
		// actually produced.
		heightBitmapSmoke = bitmapTmp!!.height.toFloat()
		// top starts at the canvas height, which is the bottom edge of the visible area.
		top = canvasTransition.height
	}

	var matrix = Matrix()
}
