/*
 * Gson target for an audience validation reply, carrying a session id and a nullable blocked
 * status string.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ValidateAudienceDataResponse(
    @SerializedName("phenix_member_session_id")
    val phenixMemberSessionid: String,
    @SerializedName("blocked_status")
    val sBlockedStatus: String?
)
