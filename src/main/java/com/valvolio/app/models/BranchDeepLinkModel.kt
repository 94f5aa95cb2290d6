/*
 * Gson model for deep-link data: two Boolean flags read from keys beginning with "+", plus a
 * nullable referrer id and two nullable access tokens.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class BranchDeepLinkModel(

    @SerializedName("+clicked_branch_link")
    val bClickedBrnachLink: Boolean = false,

    @SerializedName("+is_first_session")
    val bIsFirstSession: Boolean = false,

    @SerializedName("referrer_id")
    val sReferralId: String?,

    @SerializedName("event_access_token")
    val eventAccessToken: String?,

    @SerializedName("special_user_access_token")
    val specialUserAccessToken: String?
)
