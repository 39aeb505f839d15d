package g3.videoeditor.sticker

import android.graphics.Bitmap

internal class LoadPhotoInBackgroundTask(private val pathFolderLocal: String, sticker: ItemSticker) {
    private val sticker:ItemSticker

    init {
        this.sticker = sticker
    }

    // GIF files are decoded frame by frame; anything else is read as a folder of photos.
    fun load():ArrayList<Bitmap> {
        // The extension check ignores case, so "a.GIF" and "a.gif" both take the GIF path.
        val listBitmapItemSticker: ArrayList<Bitmap> = if (pathFolderLocal.uppercase().endsWith("gif".uppercase())) {
            // Throws if the sticker has no main editor activity, since the GIF decoder needs it.
            sticker.loadPhotoFromGIF(pathFolderLocal, sticker.mainEditorActivity!!)
        } else {
            sticker.loadAllPhoto(pathFolderLocal)
        }
        return listBitmapItemSticker
    }

}
