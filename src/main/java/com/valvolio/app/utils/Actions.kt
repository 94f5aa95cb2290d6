/*
 * Groups string constants in a companion object, so callers use them as Actions.NAME without
 * making an instance. Each is a const val, so its literal is copied into every use site at compile
 * time, and code built against an older value keeps the old string until it is rebuilt. The values
 * are arbitrary but must stay distinct, because two constants sharing a literal could not be told
 * apart by anything comparing the strings.
 */
package com.valvolio.app.utils

class Actions {

    companion object {
        /**
         * The literals follow no single casing or separator style, so any code matching these
         * strings must copy them exactly, case included.
         */
        const val KEY_NORMAL_USER = "NormalUser"
        const val KEY_USERID = "UserID"
        const val KEY_USERNAME = "User_Name"

        const val KEY_WEB_URL = "Weblink_URL"
        const val KEY_FROM_WHERE = "FromWhere"
        const val FROM_LOGOUT = "LOGOUT"
        const val KEY_BROADCASTER_SESSIONID = "Broadcaster_sessionID"
        const val KEY_LIVEVIDEO_MODEL = "Live_Video_Data"

        const val KEY_RECORDVIDEO_MODEL = "Record_Video_Data"
        const val KEY_RECORDVIDEO_COOKIEMAP = "Cookie_Values"
        const val KEY_RECORDVIDEO_MODELLIST = "Record_Video_Data_List"

        const val KEY_AVATARFILE_NAME = "User_Avatar_File_Name"

        const val KEY_ONBACK_PRESS = "OnBack_Press"
        const val KEY_DELETEVIDEO = "Delete_Record_Video"
        const val KEY_REPLACEVIDEO = "Replace_Record_Video"

        const val KEY_DESCRIPTION = "Description"
        const val KEY_CATEGORYID = "Categoryid"
        /**
         * The two FROM_ broadcast strings differ only by their leading AUDIENCE or LIVE, so a
         * comparison must check the whole value.
         */
        const val FROM_AUDIENCE_BROADCAST = "AUDIENCEBROADCAST"
        const val FROM_LIVE_BROADCAST = "LIVEBROADCAST"
        const val KEY_LIVE_AND_UPCOMMING_MODEL_LIST = "LiveAndUpcommingModelList"



        const val KEY_BROADCASTERID = "BroadcasterID"

        const val KEY_SUBSCRIBER_STATUS = "Subscriber_Status"
        const val KEY_SUBSCRIBE_SUCCESS = "Subscribe_Success"

        const val KEY_FOLLOW = "Follow"

        const val KEY_COMMUNITY_ID = "Community_thread_id"
        const val KEY_ISCOMMENT = "CommunityOrReply"
        const val KEY_COMMUNITY_THREAD = "CommunityThread"
        const val KEY_COMMUNITY_THREAD_COMMENTS = "CommunityThreadComments"
        const val KEY_COMMUNITY_THREAD_REPLY = "CommunityThreadReply"
        const val KEY_COMMUNITY_THREAD_COMMENTS_REPLY = "CommunityThreadCommentsReply"
        const val KEY_GIF_CATEGORIES = "Gifcategories"
        const val KEY_SELECTED_GIF_CATEGORY = "SelectedGif_Category"
        const val KEY_SELECTED_GIF_ITEM = "SelectedGifItem"
        const val BROADCAST_MODEL = "BroadCastModel"

        const val KEY_EVENT_ID = "Event_id"
        const val KEY_GIF_ITEM_MODEL = "GifItemModel"
        const val KEY_EVENT_DETAILS_MODEL = "event_details_model"
        const val KEY_ISFROM_POLLTAB = "isFromPollTab"
        const val KEY_VALIDATE_BROADCAST_MODEL = "ValidateBroadCastModel"
    }
}
