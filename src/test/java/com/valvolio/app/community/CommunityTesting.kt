package com.valvolio.app.community

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.ListView
import org.robolectric.RuntimeEnvironment
import java.io.File
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.models.UserProfile
import com.valvolio.app.testing.startBackend
import com.valvolio.app.testing.shownDialog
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

fun signIn(token: String, id: Int, name: String) {
    startBackend()
    PreferencesUtils.saveUserProfile(Gson().fromJson("""{"user_id":$id,"username":"$name","token":"$token"}""", UserProfile::class.java))
}

fun newThread(token: String, body: String) =
    backend("media/postCommunityThread", token, "thread_body" to body).getJSONObject("data").getInt("community_thread_id")

/** A new poll by [token]; gives its thread id. */
fun newPoll(token: String, body: String): Int {
    backend("media/postCommunityPoll", token, "poll_body" to body, "firstImage" to "@a.png", "secondImage" to "@b.png")
    return backend("community/threads/get", token, "algorithm" to "2").getJSONArray("data").getJSONObject(0).getInt("community_thread_id")
}

fun newComment(token: String, thread: Int, body: String, parent: Int = 0) = backend("media/postCommunityComment", token,
    "thread_id" to "$thread", "comment_body" to body, "parent_comment_id" to "$parent").getJSONObject("data").getInt("community_thread_comment_id")

fun dialogText(): String = shownDialog().findViewById<TextView>(android.R.id.message).text.toString()

/** Starts the activity [from] started last, as it asked. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    val intent: Intent = shadowOf(from).nextStartedActivity
    require(intent.component?.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The row at [i], laid out. */
fun RecyclerView.row(i: Int): View {
    scrollToPosition(i)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** Presses the positive button of the dialog shown last. */
fun confirm() {
    shownDialog().findViewById<View>(android.R.id.button1).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Clicks view [id] and runs what the click posted. */
fun Activity.tap(id: Int) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Picks item [i] of the popup menu shown last. */
fun menu(i: Int) {
    (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView).performItemClick(null, i, 0)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Answers the square crop [a] started last with a cropped PNG. */
fun answerCrop(a: Activity) {
    val c = shadowOf(a).nextStartedActivityForResult.intent
    val out = c.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
    File(out.path!!).writeBytes(PNG)
    shadowOf(a).receiveResult(c, Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, out))
}

/** Hands [child]'s result back to [parent], which started it. */
fun giveResult(parent: Activity, child: Activity) =
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

val PNG: ByteArray = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
