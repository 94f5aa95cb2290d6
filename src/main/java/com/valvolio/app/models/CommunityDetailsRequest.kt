/*
 * Request body carrying a single integer community_thread_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityDetailsRequest(
    @SerializedName("community_thread_id")
    val sCommunityThreadId:Int
)
