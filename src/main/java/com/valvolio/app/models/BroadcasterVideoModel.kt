/*
 * Holds one broadcast or recorded-video record parsed from JSON by Gson. Each property is bound to
 * the exact, case-sensitive key in its @SerializedName annotation, so keys such as "Video_Path"
 * and "Medialive_channel" must match that casing. The class also implements java.io.Serializable,
 * so a parsed object can go through Java serialization. Entries in member_videos are parsed into
 * MemberVideoModel objects in the same pass.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson builds this class without calling its constructor, because there is no no-argument
 * constructor. The default given for bIsLive is therefore not applied, and a missing key leaves
 * false, zero or null in the field, even in one typed as a non-null String. Java serialization of
 * an instance succeeds only if every MemberVideoModel in member_videos is itself serializable. The
 * generated equals, hashCode and copy include the var properties, so changing one after the object
 * is stored in a hashed collection changes its hash.
 */
data class BroadcasterVideoModel(
    @SerializedName("broadcast_session_id")
    val nBroadcastSessionID:Int,
    @SerializedName("broadcaster_id")
    var nBroadcasterID:Int,
    @SerializedName("user_id")
    var nUserID:Int,
    @SerializedName("bitrate")
    val sBitRate:String,
    @SerializedName("framesize")
    val sFrameSize:String,
    @SerializedName("connection_data")
    val sConnectionData:String,
    @SerializedName("height")
    val sHeight:Int,
    @SerializedName("width")
    val nWidth:Int,
    @SerializedName("framerate")
    val sFrameRate:String,
    @SerializedName("active")
    val bActive:Boolean,
    @SerializedName("sendbird_channel_id")
    val nSendbirdChannelID:Int,
    @SerializedName("start_time")
    val sStartTime:String,
    @SerializedName("end_time")
    val sEndTime:String,
    @SerializedName("socketio_channel_id")
    val sSocketioChannelID:String,
    @SerializedName("agora_channel_id")
    val sAgoraChannelID:String,
    @SerializedName("sendbird_token")
    val sSendbirdToken:String?,
    @SerializedName("channel_name")
    val sChannelName:String?,
    @SerializedName("username")
    val sUserName:String?,
    @SerializedName("avatar_file_name")
    val sAvatarFileName:String?,
    @SerializedName("status")
    val sStatus:Int,
    @SerializedName("active_id")
    val sActiveID:Int,
    @SerializedName("Video_Path")
    val sVideoPath:String,
    @SerializedName("Medialive_channel")
    val sMedialiveChannel:String?,
    @SerializedName("channel_id")
    val sChannelID:String,
    @SerializedName("bio")
    val sBio:String?,
    @SerializedName("first_frame_file_name")
    val sFirstFrameFileName:String?,
    @SerializedName("phenix_member_session_id")
    var sPhenixMemberSessionID:String?,
    @SerializedName("phenix_owner_session_id")
    val sPhenixOwnerSessionID:String?,
    @SerializedName("phenix_room_name")
    val sPhenixRoomName:String?,
    @SerializedName("phenix_stream_id")
    val sPhenixStreamID:String?,
    @SerializedName("room_id")
    val sPhenixRoomID:String?,
    @SerializedName("sum")
    val sSum:String,
    @SerializedName("live_session_badge_img_url")
    val sBadgeImageUrl:String?,
    @SerializedName("color")
    val sColor:String?,
    @SerializedName("charge_amount")
    val nChargeAmount:Int?,
    @SerializedName("is_live")
    val bIsLive:Boolean = false,
    @SerializedName("paid_stream_message")
    val sPaidStreamMessage:String?,

    @SerializedName("recorded_video_id")
    val nRecordedVideoID:Int,
    @SerializedName("video_cdn_url")
    val sVideoCdnUrl:String,
    @SerializedName("video_s3_path")
    var sVideoS3Path:String,
    @SerializedName("session_timestamp")
    var sSessionTimestamp:String,
    @SerializedName("created_at")
    var sCreatedAt:String,
    @SerializedName("length")
    var sLength:String,
    @SerializedName("preview_video_cdn_url")
    var sPreviewVideoCdnUrl:String?,
    @SerializedName("video_preview_thumbnail_cdn_url")
    var sVideoPreviewThumbnailCdnUrl:String?,
    @SerializedName("preview_gif_file_name")
    var sPreviewGifFileName:String?,
    @SerializedName("banner_file_name")
    val sBannerFileName:String?,
    @SerializedName("member_videos")
    val member_videos:List<MemberVideoModel>?,
    @SerializedName("paywall_timestamp")
    val paywallTimestamp:Int?
): Serializable
