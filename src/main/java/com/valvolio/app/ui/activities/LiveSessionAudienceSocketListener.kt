/*
 * Routes socket channel messages to the audience activity. Each message's first argument is a JSON
 * object: its "code" picks a branch, and its "data" string carries the payload, which is parsed
 * further as JSON or as a gift list where needed. Dialogs and user blocking are posted to the UI
 * thread, while the other handlers are called directly on the thread that delivered the message.
 * Unknown codes are ignored, and JSON errors are only logged.
 */
package com.valvolio.app.ui.activities

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvolio.app.R
import com.valvolio.app.helper.socket.SocketManager
import com.valvolio.app.models.GiftTransactionModel
import org.json.JSONException
import org.json.JSONObject

internal class LiveSessionAudienceSocketListener(private val activity: LiveSessionAudienceActivity) : SocketManager.SocketChannelListener {

    override fun onSocketChannelListener(objectArray: Array<Any>) {
        // Only the first argument is read, and it must be a JSONObject.
        val data = objectArray[0] as JSONObject

        try {
            // Missing keys become null, so the when below matches no branch or a branch skips its
            // payload work.
            val sCode = if (data.has("code")) {
                data.getString("code")
            } else {
                null
            }
            val sData = if (data.has("data")) {
                data.getString("data")
            } else {
                null
            }

            // A null or unrecognised code matches no branch and does nothing.
            when (sCode) {
                "multi_stream_start" -> if (sData != null) {
                    val jsonObject = JSONObject(sData)

                    if (jsonObject.has("user_id")) {
                        val nUserID = jsonObject.getInt("user_id")

                        val userProfile = activity.userService.getUserProfile()
                        if (userProfile != null) {
                            // When the stream start names this user, publishing begins only if
                            // permissions are already granted; for any other user the payload is
                            // stored on the activity.
                            if (nUserID == userProfile.nUserID) {
                                if (activity.checkAndRequestPermissions()) {
                                    activity.publish()
                                }
                            } else {
                                activity.multiStreamJsonResult = jsonObject
                            }
                        }
                    }
                }
                "multi_stream_end" -> if (sData != null) {

                    val jsonObject = JSONObject(sData)
                    activity.handleMultiStreamEnd(jsonObject)
                }
                "star_transaction" -> {
                    if (sData != null) {
                        val gson = Gson()
                        // The anonymous TypeToken subclass keeps the generic
                        // List<GiftTransactionModel> type at runtime, which Gson needs to build
                        // typed elements instead of maps.
                        val myType = object : TypeToken<List<GiftTransactionModel>>() {

                        }.type
                        // Gson builds an ArrayList for a List target, so the cast to MutableList
                        // succeeds for a JSON array.
                        val giftTransactions = gson.fromJson<List<GiftTransactionModel>>(sData, myType) as MutableList<GiftTransactionModel>
                        activity.handleStarTransation(giftTransactions)
                    }

                    // The last gift is read from the outer message, not from data, so it is
                    // handled even when data is absent.
                    if (data.has("last_gift")) {
                        val lastGiftThumbnail = data.getString("last_gift")
                        if (lastGiftThumbnail != null) {
                            activity.handleLastGift(lastGiftThumbnail)
                        }
                    }
                }
                "likes" -> if (sData != null) activity.handleLike(sData)
                "session_ended" -> {
                    run {
                        // Falls back to string resources when the payload or the title is missing.
                        val sMessage = if (sData == null) activity.getString(R.string.session_end_message_text) else sData
                        val sTitle = if (data.has("title")) data.getString("title") else activity.getString(R.string.thanks_for_watching_text)
                        // The dialog is shown on the UI thread, and tapping OK calls
                        // deInitUIandEvent on the activity.
                        activity.runOnUiThread {
                            activity.dialogService.showWarningWithAction(sMessage,
                                    activity.getString(R.string.ok_text),
                                    sTitle
                            ) {
                                activity.deInitUIandEvent()
                            }
                        }
                    }
                }
                "block_users" ->
                    // User blocked
                    sData?.let {
                        // The title falls back to a fixed string, while the message may stay null
                        // and is passed on as null.
                        val sTitle = if (data.has("title")) {
                            data.getString("title")
                        } else {
                            "Uh-Oh!"
                        }
                        val sMessage = if (data.has("message")) {
                            data.getString("message")
                        } else {
                            null
                        }
                        activity.runOnUiThread({
                            activity.handleUserBlocking(sData, sMessage, sTitle)
                        })
                    }
            }
        } catch (ex: JSONException) {
            // Malformed JSON in the message or its data prints a stack trace, and the message is
            // dropped.
            ex.printStackTrace()
        }

    }
}
