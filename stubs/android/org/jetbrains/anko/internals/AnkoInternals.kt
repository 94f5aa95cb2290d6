// Stand-in for Anko's AnkoInternals (not served): builds and starts an Intent with the given extras.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    fun internalStartActivityForResult(act: Activity, activity: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) {
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
    }

    private fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            // Boxed numbers, strings, lists, maps and primitive arrays are all Serializable.
            when {
                value is Parcelable -> intent.putExtra(key, value)
                value is Array<*> && value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<out Parcelable>)
                // Unlike Anko, a non-Serializable CharSequence throws here, while an array of
                // elements other than CharSequence, String or Parcelable passes as Serializable.
                value == null || value is Serializable -> intent.putExtra(key, value as Serializable?)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
