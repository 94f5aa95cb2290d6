package com.valvolio.app.apiclient

/**
 * Backend addresses. They point at this machine unless the system properties "valvolio.server"
 * and "valvolio.socket" (or an assignment, e.g. from a test) say otherwise; every address below
 * is read from SERVER_URL at the time of use.
 */
object ApiConstants {
    @JvmField
    var SERVER_URL: String = System.getProperty("valvolio.server", "http://127.0.0.1:8090")
    @JvmField
    var SOCKET_URL: String = System.getProperty("valvolio.socket", "http://127.0.0.1:8091")

    val API_BASE_URL get() = "$SERVER_URL/api/"
    val GIF_BASE_URL get() = "$SERVER_URL/gif/v1/"
    val PHENIX_BASE_URL get() = "$SERVER_URL/pcast"

    val TERMS_AND_CONDITION_URL get() = "$SERVER_URL/pages/terms"
    val PRIVACY_POLICY_URL get() = "$SERVER_URL/pages/privacy"
    val HOW_DO_CREATE_POLL_URL get() = "$SERVER_URL/pages/poll-help"
    val BROADCAST_TERMS_URL get() = "$SERVER_URL/pages/broadcast-terms"
    val SHARE_URL get() = "$SERVER_URL/pages/share"

    const val TENOR_API_KEY = "LOCALKEY"
    /** Set from the GIF API's anonid answer. */
    var TENOR_ANON_ID = ""

    const val SENDBIRD_APP_ID = "LOCAL_APP"
}
