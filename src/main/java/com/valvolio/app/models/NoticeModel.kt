/*
 * Gson model that reads one notice_url string from a JSON reply.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class NoticeModel(
    @SerializedName("notice_url") val noticeUrl: String
)
