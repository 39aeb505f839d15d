/*
 * Runs a bitmap through a GPU swirl filter for a whirlpool transition. init copies its arguments
 * into the base fields and then creates the GPUImage and the swirl filter. After that, getBitmap
 * sets the radius, loads the bitmap, renders it and returns the filtered result.
 * easingInterpolator, radiusPixel, top and matrix keep their defaults here.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter

class WhirlpoolMosaic : BaseObjectDataTransition() {
	var gpuImage: GPUImage? = null
	var pixelFilter: GPUImageSwirlFilter? = null
	var easingInterpolator: EasingInterpolator? = null
	var radiusPixel = 0f
	var top = 0
	/**
	 * GPUImage is given mainEditorActivity as its context.
	 */
	private fun initGpu(itemPhoto: ItemPhoto) {
		gpuImage = GPUImage(itemPhoto.mainEditorActivity)
		pixelFilter = GPUImageSwirlFilter()
	}

	/**
	 * The angle is fixed at 0.5, and only the radius changes per call. Call init first: the null
	 * checks skip each setup step, but the final gpuImage!! throws if gpuImage is null.
	 */
	fun getBitmap(pixelRadius: Float, bitmap: Bitmap): Bitmap {
		if (pixelFilter != null) pixelFilter!!.setRadius(pixelRadius)
		if (pixelFilter != null) pixelFilter!!.setAngle(0.5f)
		if (gpuImage != null) gpuImage!!.setImage(bitmap)
		if (gpuImage != null) gpuImage!!.setFilter(pixelFilter)
		if (gpuImage != null) gpuImage!!.requestRender()
		return gpuImage!!.bitmapWithFilterApplied
	}

	override fun init(
		itemPhoto: ItemPhoto,
		typeTransition: String,
		bitmapFirst: Bitmap?,
		bitmapSecond: Bitmap?,
		canvasTransition: Canvas?,
		isBitmapDrawChange: Boolean
	) {
		this.itemPhoto = itemPhoto
		this.typeTransition = typeTransition
		this.bitmapFirst = bitmapFirst
		this.bitmapSecond = bitmapSecond
		this.canvasTransition = canvasTransition
		this.isBitmapDrawChange = isBitmapDrawChange
		initGpu(itemPhoto)
	}

	var matrix = Matrix()
}
