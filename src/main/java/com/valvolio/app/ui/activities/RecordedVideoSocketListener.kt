package com.valvolio.app.ui.activities

import com.valvolio.app.helper.socket.SocketManager

import org.json.JSONException
import org.json.JSONObject

@Suppress("unused")
class RecordedVideoSocketListener(val activity: PlayRecordedVideoActivity)
  : SocketManager.SocketChannelListener {

  override fun onSocketChannelListener(objectArray: Array<Any>) {
    // This cast is outside the try, so a wrong first element isn't caught.
    val data = objectArray[0] as JSONObject
    try {

      var sItem: String? = null

      if (data.has("item")) {
        sItem = data.getString("item")
      }

      if (sItem != null) {
        when (sItem) {
          "likes" -> {
            // getString throws on a missing key; the catch below then skips the handler.
            val code = data.getString("code")
            activity.handleLike(code)
          }
          "star_transaction" -> {
            // code logic to retrieving star transaction data
            val star_transaction_data = data.getString("data")
            if (star_transaction_data != null) {
              activity.handleStarTransation(star_transaction_data)
            }

            // code logic to retrieve the last gift data
            if (data.has("last_gift")) {
              val last_gift = data.getString("last_gift")
              if (last_gift != null) {
                activity.handleLastGift(last_gift)
              }
            }
          }
          "message" -> {
            // code logic to retrieves socket chat message
            // run on main thread
            val code = data.getString("code")
            // Only this branch posts to the UI thread; the others call the activity directly.
            activity.runOnUiThread(SocketMessageRunnable(this, code))
          }
          "bulk_data" -> {
            // get bulk data code
            val code = data.getString("code")
            activity.handleBulkData(code)
          }
          else -> return // invalid socket item
        }
      }
    } catch (e: JSONException) {
      // Malformed payloads are only logged; the event is dropped.
      e.printStackTrace()
    }
  }
}
