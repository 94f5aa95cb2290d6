/*
 * Defines integer codes as compile-time constants in a companion object. The numbers are out of
 * declaration order and skip some values, but none repeats, so each code maps to one name. A new
 * entry must take an unused number, or two names would become indistinguishable.
 */
package com.valvolio.app.utils

class ActivityCodes {

    companion object {

        const val GOTO_BROADCAST_TOS_ACTIVITY = 509
        const val GOTO_HOME_GUEST_AND_NEWUSER = 510
        const val GOTO_USERLIST_ACTIVITY = 503
        const val GOTO_LOGIN_ACTIVITY = 501
        const val GOTO_REGISTER_ACTIVITY = 504
        const val GOTO_RECORDEDVIDEOPLAY_ACTIVITY = 505
        const val GOTO_BROADCAST_ACTIVITY = 506
        const val GOTO_COMMENTCOMMUNITY_ACTIVITY = 507
        const val GOTO_COMMENT_REPLY_COMMUNITY_ACTIVITY = 508
        const val GOTO_HOME_ACTIVITY = 502
        const val GOTO_WELCOME_SCREEN = 512
        const val GOTO_CREATEPOST_ACTIVITY = 513
        const val GOTO_GUEST_PHONENUMBER = 514
        const val GOTO_COMMUNITY_GIFSEARCH_ACTIVITY = 511
        const val GOTO_SUBSCRIPTION_ACTIVITY = 602
        const val GOTO_MEDIA_UPLOAD = 700
    }
}
