/*
 * Request body whose single field Gson writes under the JSON key user_id.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class LogoutRequest(

    @SerializedName("user_id")
    val nUserID: Int
)
