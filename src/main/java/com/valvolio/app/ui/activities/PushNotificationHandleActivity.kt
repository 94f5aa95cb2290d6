/*
 * Activity opened from a notification tap. onCreate runs the click handler once. The handler acts
 * only when the "clickFrom" extra equals "NotificationBar", and then passes on the
 * "NotificationData" extra parsed as an integer.
 */
package com.valvolio.app.ui.activities

import android.os.Bundle
import android.view.View

import com.valvolio.app.models.ValidateBroadcastModel
import com.valvolio.app.utils.ActivityCodes

import org.jetbrains.anko.startActivityForResult

class PushNotificationHandleActivity : BaseActivity() {

  /**
   * Returns null, so this activity gives its base class no root view.
   */
  override fun getRootView(): View? {

    return null
  }

  override fun onCreate(saveInstanceState: Bundle?) {
    super.onCreate(saveInstanceState)
    handleNotificationClick()
  }

  private fun handleNotificationClick() {
    val clickFrom = intent.getStringExtra("clickFrom")

    clickFrom?.let {
      if (clickFrom.equals("NotificationBar")) {
        val nBroadcasterID = intent.getStringExtra("NotificationData")

        // NotificationData must hold a decimal integer string, because toInt throws on anything
        // else.
        GetAllRecordVideoOfCurrentBroadcasterApi(nBroadcasterID.toInt())
      }
    }
  }

  private fun GetAllRecordVideoOfCurrentBroadcasterApi(nBroadcasterID: Int) {
  }

  /**
   * Starts LiveSessionBroadcastActivity for a result with request code GOTO_BROADCAST_ACTIVITY and
   * passes the three arguments as extras.
   */
  fun openBroadcastActivity(validateBroadcastModel: ValidateBroadcastModel, categoryId: Int?, isNormalUser: Boolean) {
    startActivityForResult<LiveSessionBroadcastActivity>(ActivityCodes.GOTO_BROADCAST_ACTIVITY, "BroadCastModel" to validateBroadcastModel, "Categoryid" to categoryId, "NormalUser" to isNormalUser)
  }
}
