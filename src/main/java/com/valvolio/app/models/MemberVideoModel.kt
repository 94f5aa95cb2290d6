/*
 * Gson reads a video's CDN and HLS stream addresses, its start and end times, and a username, an
 * avatar file name and a bio.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only the two addresses are nullable, and the times are kept as unparsed strings.
 */
data class MemberVideoModel(
    @SerializedName("video_cdn_url")
    val sVideoCdnUrl: String?,

    @SerializedName("hls_stream")
    val hls_stream: String?,

    @SerializedName("start_time")
    val sStartTime: String,
    @SerializedName("end_time")
    val sEndTime: String,
    @SerializedName("username")
    val sUserName: String,
    @SerializedName("avatar_file_name")
    val sAvatarFileName: String,
    @SerializedName("bio")
    val sBio: String
) : Serializable
