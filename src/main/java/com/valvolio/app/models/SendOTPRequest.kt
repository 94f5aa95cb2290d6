/*
 * Gson request body holding a single non-null phone string under the key phone.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class SendOTPRequest(@SerializedName("phone") val sPhone: String)
