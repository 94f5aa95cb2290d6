/*
 * Sends a referral id with the device id and a first-session flag, which Gson writes under
 * snake_case keys.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class TrackReferralRequest(
        @SerializedName("user_device_id") val sUserDeviceID: String?,
        @SerializedName("referral_id") val iReferralId: Int,
        @SerializedName("is_first_session") val bIsFirstSession: Boolean,
)
