package com.valvolio.app.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager

import com.valvolio.app.controller.UnlockedApplication

import java.io.File

object MiscUtils {
    private val VALID_IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")

    /**
     * The default font in the given android.graphics.Typeface style (NORMAL 0, BOLD 1, ITALIC 2,
     * BOLD_ITALIC 3).
     */
    fun setTypeface(style: Int): Typeface = Typeface.defaultFromStyle(style)

    /** Hides the soft keyboard of the current activity. */
    fun hideSoftKeyboard() {
        val activity = UnlockedApplication.instance.currentActivity
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: activity.window.decorView).windowToken, 0)
    }

    /** Glide must not load into a destroyed or finishing activity. */
    fun isValidContextForGlide(context: Context?): Boolean {
        if (context == null) return false
        return context !is Activity || !(context.isDestroyed || context.isFinishing)
    }

    /** True for the image file extensions the uploads accept, in any case. */
    fun checkIsValidFile(extension: String?): Boolean =
            extension != null && extension.lowercase() in VALID_IMAGE_EXTENSIONS

    /**
     * A readable file path for a picked image: the path itself for a file URI, otherwise a copy of
     * the content in the cache folder. Null when the content cannot be read.
     */
    fun getPath(uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        val context = UnlockedApplication.instance.currentContext
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            val copy = File(context.cacheDir, "picked_" + (uri.lastPathSegment ?: "image").substringAfterLast('/'))
            input.use { source -> copy.outputStream().use { source.copyTo(it) } }
            copy.path
        } catch (e: Exception) {
            null
        }
    }

    fun dpToPx(dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()

    fun dpToPx(context: Context, dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** "h:mm:ss", "mm:ss" or "ss" as seconds; a part that is not a number counts as 0. */
    fun stringToSecondFormat(time: String): Double =
            time.split(":").fold(0.0) { seconds, part -> seconds * 60 + (part.trim().toDoubleOrNull() ?: 0.0) }
}
