/*
 * Device and app details for a session, with no Gson key annotations; nPlatform defaults to 2.
 */
package com.valvolio.app.models

data class UserSessionModel(
    val nPlatform: Int = 2,
    val sDeviceID: String,
    val sDeviceModel: String,
    val sDeviceOSVersion: String,
    val sDeviceToken: String?,
    val nPushEnable: Int,
    val sVersion: String
)
