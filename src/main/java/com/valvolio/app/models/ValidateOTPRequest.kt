/*
 * Request body pairing a numeric OTP with a phone string, sent as otp and phone.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

data class ValidateOTPRequest(
    @SerializedName("otp")
    val nOTP: Int,
    @SerializedName("phone")
    val sPhone: String
)
