package com.valvolio.app.community

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import com.google.gson.Gson
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.models.UserProfile
import com.valvolio.app.testing.startBackend
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.utils.PreferencesUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

const val BEN = "seed-token-ben"
const val CLEO = "seed-token-cleo"

/** Posts form fields (a value starting with "@" is sent as a small PNG file) to the backend as [token]; gives its answer. */
fun backend(path: String, token: String?, vararg fields: Pair<String, String>): JSONObject {
    startBackend()
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
    fields.forEach { (k, v) ->
        if (v.startsWith("@")) body.addFormDataPart(k, v.substring(1), RequestBody.create(MediaType.parse("image/png"), PNG))
        else body.addFormDataPart(k, v)
    }
    val request = Request.Builder().url(ApiConstants.API_BASE_URL + path).post(body.build())
    token?.let { request.header("token", it) }
    request.header("device-id", UUID.randomUUID().toString())
    return JSONObject(OkHttpClient().newCall(request.build()).execute().body()!!.string())
}

/** A fresh backend user, stored as the app's profile under [name] (null: a guest). */
fun signInFresh(name: String? = "tester"): UserProfile {
    val json = backend("user/createGuestUser/", null, "model" to "test").getJSONArray("data").getJSONObject(0)
    json.put("username", name)
    return Gson().fromJson(json.toString(), UserProfile::class.java).also { PreferencesUtils.saveUserProfile(it) }
}

fun signIn(token: String, id: Int, name: String) = startBackend().let { PreferencesUtils.saveUserProfile(
    Gson().fromJson("""{"user_id":$id,"username":"$name","token":"$token"}""", UserProfile::class.java)) }

fun newThread(token: String, body: String) =
    backend("media/postCommunityThread", token, "thread_body" to body).getJSONObject("data").getInt("community_thread_id")

fun newComment(token: String, thread: Int, body: String, parent: Int = 0) = backend("media/postCommunityComment", token,
    "thread_id" to "$thread", "comment_body" to body, "parent_comment_id" to "$parent").getJSONObject("data").getInt("community_thread_comment_id")

/** The dialog shown last, once it shows. */
fun latestDialog(): Dialog {
    waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog()
}

fun dialogText(): String = latestDialog().findViewById<TextView>(android.R.id.message).text.toString()

/** Starts the activity [from] started last, as it asked. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    val intent: Intent = shadowOf(from).nextStartedActivity
    require(intent.component?.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Hands [child]'s result back to [parent], which started it. */
fun giveResult(parent: Activity, child: Activity) =
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

val PNG: ByteArray = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
