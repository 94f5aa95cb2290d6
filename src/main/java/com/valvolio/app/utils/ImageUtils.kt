package com.valvolio.app.utils

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * @description a class collection
 * of utils related to image management
 */
class ImageUtils {
    companion object {
        /**
         * this function rotates a
         * given image
         * @param contentResolver : ContentResolver
         * @param imagePath : String
         * @param imagefile : File
         * @param imageUri : Uri
         * @return Unit
         */
        fun fixImageOrientation(contentResolver: ContentResolver, imagePath: String?, imagefile: File, imageUri: Uri) {
            try {
                // Orientation is read from the file path, but the pixels come from the uri, so
                // both must refer to the same image.
                val ei = ExifInterface(imagePath)
                var bitmap: Bitmap = contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) } ?: return

                // A missing tag gives ORIENTATION_UNDEFINED. Like the flip values, it matches no
                // rotation, so the image is rewritten unrotated.
                when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED)) {

                    // For example, a 4000x3000 bitmap tagged ROTATE_90 becomes 3000x4000.
                    ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = TransformationUtils.rotateImage(bitmap, 90)

                    ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = TransformationUtils.rotateImage(bitmap, 180)

                    ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = TransformationUtils.rotateImage(bitmap, 270)

                    ExifInterface.ORIENTATION_NORMAL -> {
                    }
                }
                // The file is always rewritten, even for NORMAL, replacing the original with the
                // re-encoded image. It is written beside the original first, so a failed write
                // leaves the original in place.
                val written = File(imagefile.path + ".tmp")
                try {
                    FileOutputStream(written).use { fos ->
                        // Quality 100 is the maximum JPEG setting. Bitmap.compress writes no EXIF, so
                        // the rotation is not applied a second time when the file is viewed.
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                    }
                    if (imagefile.exists()) {
                        imagefile.delete()
                    }
                    written.renameTo(imagefile)
                } catch (e: Exception) {
                    written.delete()
                    e.printStackTrace()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
