/*
 * Declares Retrofit multipart upload calls for broadcast frames and recordings, profile avatars,
 * and community threads, polls, comments and replies. Every call sends the same token and user-id
 * headers. Files go in MultipartBody.Part parameters, whose form name is carried inside the part,
 * and text fields are sent as RequestBody parts. Results arrive as RxJava Observables. All calls
 * except the first-frame upload wrap the body in Response, so callers can check the HTTP status.
 */
package com.valvolio.app.interfaces

import com.valvolio.app.models.CommunityPostResponse
import com.valvolio.app.models.CreateCommunityPollResponse
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.UpdateCommunityCommentResponse
import com.valvolio.app.models.UploadProfilePicResponse

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface RetrofitRequestInterfaceMedia {

    /**
     * Declared as Observable<Unit>, so the caller sees only success or error, with no body or
     * status.
     */
    @Multipart
    @POST("media/updateBroadcastFirstFrame/")
    fun callUpdateBroadcastFirstFrame(
        @Header("token") token: String,
        @Header("user-id") user_id: Int,
        @Part file: MultipartBody.Part ,
        @Part("broadcast_session_id") sBroadcasterSessionID: RequestBody): Observable<Unit>

    /**
     * The recording goes in the unnamed file part. The six named text parts, including the
     * mixed-case Video_Path and channel_Id, must match the server's field names exactly.
     */
    @Multipart
    @POST("media/uploadLive/")
    fun callUploadMedia(
        @Header("token") token: String,
        @Header("user-id") user_id: Int,
        @Part("broadcaster_id") sBroadcasterID: RequestBody,
        @Part("sendbird_token") sSendbirdToken: RequestBody,
        @Part("Video_Path") sVideoPath: RequestBody,
        @Part("channel_name") sChannelName: RequestBody,
        @Part file: MultipartBody.Part ,
        @Part("channel_Id") sChannelID: RequestBody,
        @Part("pseudo_live_duration") sPseudoLiveDuration: RequestBody
    ): Observable<Response<MediaUploadResponse>>

    /**
     * The user id is sent twice, once as the user-id header and once as the user_id form part.
     */
    @Multipart
    @POST("media/updateAvatar/")
    fun callUploadProfilePic(@Header("token") token: String,
                             @Header("user-id") user_id: Int, @Part file: MultipartBody.Part,@Part("user_id") userid:RequestBody): Observable<Response<UploadProfilePicResponse>>

    /**
     * file is nullable, and Retrofit leaves out a null part, so a text-only thread sends just
     * thread_body.
     */
    @Multipart
    @POST("media/postCommunityThread")
    fun callCommunityThreadPost(@Header("token") token: String,
                                @Header("user-id") user_id: Int, @Part file: MultipartBody.Part?,@Part("thread_body") nTheardBody:RequestBody): Observable<Response<CommunityPostResponse>>


    /**
     * Either image part may be null and is then left out of the request, so a poll can carry zero,
     * one or two images.
     */
    @Multipart
    @POST("media/postCommunityPoll")
    fun callCommunityPollPost(
        @Header("token") token: String,
        @Header("user-id") user_id: Int,
        @Part("poll_body") nTheardBody: RequestBody,
        @Part file1: MultipartBody.Part?,
        @Part file2: MultipartBody.Part?
    ): Observable<Response<CreateCommunityPollResponse>>

    /**
     * Uses the same endpoint as callUpdateCommunityReply; a top-level comment differs only in
     * having no parent_comment_id part.
     */
    @Multipart
    @POST("media/postCommunityComment")
    fun callUpdateCommunityComment(
        @Header("token") token: String,
        @Header("user-id") user_id: Int,
        @Part file: MultipartBody.Part?,
        @Part("thread_id") nThreadId: RequestBody,
        @Part("comment_body") sThreadBody: RequestBody
    ): Observable<Response<UpdateCommunityCommentResponse>>

    /**
     * Sends the same parts as a comment plus parent_comment_id, and the file part is again
     * optional.
     */
    @Multipart
    @POST("media/postCommunityComment")
    fun callUpdateCommunityReply(
        @Header("token") token: String,
        @Header("user-id") user_id: Int,
        @Part file: MultipartBody.Part?,
        @Part("thread_id") nThreadId: RequestBody,
        @Part("comment_body") sThreadBody: RequestBody,
        @Part("parent_comment_id") sThreadParentId: RequestBody
    ): Observable<Response<UpdateCommunityCommentResponse>>

}
