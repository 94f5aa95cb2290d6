/*
 * Groups socket event names as companion string constants; any comparison sees the string values,
 * and several names differ from them, for example BLOCKED_USERS is "block_users".
 */
package com.valvolio.app.utils

class SocketConstants {
    companion object {
        const val MESSAGE_RECORDEDVIDEO = "message"
        const val LIKES = "likes"
        const val BOTVIEWERS = "bot_viewers"
        const val MULTISTREAM_REQUEST = "multi_stream_request"
        const val MULTISTREAM_START = "multi_stream_start"
        const val MULTISTREAM_END = "multi_stream_end"
        const val BLOCKED_USERS = "block_users"
        const val BULK_DATA = "bulk_data"
        const val STAR_TRANSACTION = "star_transaction"
        const val SESSION_END = "session_ended"
    }
}
