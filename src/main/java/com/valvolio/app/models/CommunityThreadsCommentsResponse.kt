/*
 * Gson maps the JSON "data" array of thread comments into a mutable list.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class CommunityThreadsCommentsResponse(
        @SerializedName("data")
        val data: MutableList<CommunityThreadComments>
)
