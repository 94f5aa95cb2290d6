/*
 * Wraps a notice reply by reading its JSON data object into a NoticeModel.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class UserNoticeResponse(
    @SerializedName("data")
    val notice: NoticeModel
)
