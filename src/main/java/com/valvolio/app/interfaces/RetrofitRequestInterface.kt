/*
 * Declares the app's HTTP API as a Retrofit service interface. Each abstract method maps one
 * annotated request onto a request model and a response model. Retrofit generates the
 * implementation at runtime and resolves each path against the base URL of the Retrofit instance
 * that created it. @Header arguments become request headers, @Body objects are serialized by the
 * configured converter, and @Query values are appended to the URL. Most calls repeat the same
 * token, user-id, platform, device-id and app-version headers; the interface keeps no state, so
 * callers must supply them on every call. Results are RxJava Observable or Single streams that run
 * the request when subscribed.
 */
package com.valvolio.app.interfaces

import com.google.gson.JsonObject
import com.valvolio.app.models.AcceptTosRequest
import com.valvolio.app.models.AcceptTosResponse
import com.valvolio.app.models.AnonymousIdResponse
import com.valvolio.app.models.AppSessionRequest
import com.valvolio.app.models.BlockUserRequest
import com.valvolio.app.models.BroadcastRescheduleRequest
import com.valvolio.app.models.CommunityBlockRequest
import com.valvolio.app.models.CommunityCommentFlagRequest
import com.valvolio.app.models.CommunityCommentGetChildrenRequest
import com.valvolio.app.models.CommunityCommentGetChildrenResponse
import com.valvolio.app.models.CommunityCommentsRequest
import com.valvolio.app.models.CommunityDetailsRequest
import com.valvolio.app.models.CommunityFlaggingResponse
import com.valvolio.app.models.CommunityLiveStreamResponse
import com.valvolio.app.models.CommunityPollVoteResponse
import com.valvolio.app.models.CommunityStreamFlagRequest
import com.valvolio.app.models.CommunityThreadFlagRequest
import com.valvolio.app.models.CommunityThreadLiveStreamRequest
import com.valvolio.app.models.CommunityThreadStreamRequest
import com.valvolio.app.models.CommunityThreadsCommentsResponse
import com.valvolio.app.models.CommunityThreadsDetailsResponse
import com.valvolio.app.models.CommunityThreadsResponse
import com.valvolio.app.models.CommunityVotePollRequest
import com.valvolio.app.models.CreateGuestUserRequest
import com.valvolio.app.models.CreateGuestUserResponse
import com.valvolio.app.models.DeleteBroadcasterVideoRequest
import com.valvolio.app.models.DeleteBroadcastscheduleRequest
import com.valvolio.app.models.DeleteMessageRequest
import com.valvolio.app.models.EndAudienceSessionRequest
import com.valvolio.app.models.EndAudienceSessionResponse
import com.valvolio.app.models.EndBroadCastResponse
import com.valvolio.app.models.EndBroadcastRequest
import com.valvolio.app.models.EventAccessLocationRequest
import com.valvolio.app.models.EventDetailRequest
import com.valvolio.app.models.EventTicketRedeemRequest
import com.valvolio.app.models.FollowAllRequest
import com.valvolio.app.models.FollowAllResponse
import com.valvolio.app.models.FollowAndUnFollowResponse
import com.valvolio.app.models.FollowDetailsRequest
import com.valvolio.app.models.FollowDetailsResponse
import com.valvolio.app.models.FollowandUnFollowRequest
import com.valvolio.app.models.GetBlockedUserRequest
import com.valvolio.app.models.GetBlockedUserResponse
import com.valvolio.app.models.GetBroadcastScheduleResponse
import com.valvolio.app.models.GetBroadcasterSingleVideo
import com.valvolio.app.models.GetBroadcasterVideo
import com.valvolio.app.models.GetDeleteRecordedVideoResponse
import com.valvolio.app.models.GetEventDetailResponse
import com.valvolio.app.models.GetEventTicketRedeemResponse
import com.valvolio.app.models.GetEventTicketResponse
import com.valvolio.app.models.GetEventsResponse
import com.valvolio.app.models.GetFullSheduleResponse
import com.valvolio.app.models.GetGifCategoryResponse
import com.valvolio.app.models.GetGifResponse
import com.valvolio.app.models.GetHelpUrlResponse
import com.valvolio.app.models.GetLiveSessionsResponse
import com.valvolio.app.models.GetNotificationSettingsResponse
import com.valvolio.app.models.GetRecordedVideoResponse
import com.valvolio.app.models.GetServerAssetRequest
import com.valvolio.app.models.GetSubscriptionPaywallConfigRequest
import com.valvolio.app.models.IsSubscribeRequest
import com.valvolio.app.models.LikeRequest
import com.valvolio.app.models.LikeResponse
import com.valvolio.app.models.LogoutRequest
import com.valvolio.app.models.LogoutResponse
import com.valvolio.app.models.MediaUploadResponse
import com.valvolio.app.models.MessageHistoryRequest
import com.valvolio.app.models.MessageHistoryResponse
import com.valvolio.app.models.MultiStreamEndAudienceRequest
import com.valvolio.app.models.MultiStreamEndBroadcastRequest
import com.valvolio.app.models.MultiStreamEndResponse
import com.valvolio.app.models.MultiStreamRequest
import com.valvolio.app.models.MultiStreamResponse
import com.valvolio.app.models.MultiStreamStartRequest
import com.valvolio.app.models.MultiStreamStartResponse
import com.valvolio.app.models.NotificationUpdateRequest
import com.valvolio.app.models.PageVisitRequest
import com.valvolio.app.models.PhenixSdkConfigResponse
import com.valvolio.app.models.PublicUserRequest
import com.valvolio.app.models.PublicUserResponse
import com.valvolio.app.models.PurchaseStreamRequest
import com.valvolio.app.models.PurchaseStreamResponse
import com.valvolio.app.models.RecordedVideoRequest
import com.valvolio.app.models.RefreshRecordedVideoRequest
import com.valvolio.app.models.RegisterShareResponse
import com.valvolio.app.models.SendOTPRequest
import com.valvolio.app.models.SendOTPResponse
import com.valvolio.app.models.ServerAssetResponse
import com.valvolio.app.models.StarInvoiceRequest
import com.valvolio.app.models.StarInvoicesResponse
import com.valvolio.app.models.StarPackageResponse
import com.valvolio.app.models.StarTransactionRequest
import com.valvolio.app.models.StarTransactionResponse
import com.valvolio.app.models.StarTypeResponse
import com.valvolio.app.models.StartAudienceSessionRequest
import com.valvolio.app.models.StartAudienceSessionResponse
import com.valvolio.app.models.StartBroadCastResponse
import com.valvolio.app.models.StartBroadcastRequest
import com.valvolio.app.models.SubscriptionPaywallConfigResponse
import com.valvolio.app.models.SubscriptionRequest
import com.valvolio.app.models.TrackReferralRequest
import com.valvolio.app.models.TweaksResponse
import com.valvolio.app.models.UnBlockUserRequest
import com.valvolio.app.models.UpdateCommunityLikeRequest
import com.valvolio.app.models.UpdateCommunityLikeResponse
import com.valvolio.app.models.UpdateDescriptionRequest
import com.valvolio.app.models.UpdateDeviceTokenRequest
import com.valvolio.app.models.UpdateGetUserRequest
import com.valvolio.app.models.UpdateGetUserResponse
import com.valvolio.app.models.UpdateNotificationSettingsResponse
import com.valvolio.app.models.UpdateUserNameRequest
import com.valvolio.app.models.UpdateUserProfileResponse
import com.valvolio.app.models.UserNoticeRequest
import com.valvolio.app.models.UserNoticeResponse
import com.valvolio.app.models.UserRegistrationRequest
import com.valvolio.app.models.UserRegistrationResponse
import com.valvolio.app.models.ValidateAudienceRequest
import com.valvolio.app.models.ValidateAudienceResponse
import com.valvolio.app.models.ValidateBroadCastResponse
import com.valvolio.app.models.ValidateBroadcastRequest
import com.valvolio.app.models.ValidateOTPRequest
import com.valvolio.app.models.ValidateOTPResponse
import com.valvolio.app.models.ValidateUserNameRequest
import com.valvolio.app.models.ValidateUserNameResponse
import com.valvolio.app.models.VideoValidateRequest

import io.reactivex.Observable
import io.reactivex.Single

import kotlin.Unit

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths are grouped by prefix: user/, community/, broadcaster/, audience/, event/, star/,
 * subscription/ and like/, plus GET calls that carry key and anon_id query parameters and no
 * session headers. When the return type wraps Response<T>, a non-2xx reply still arrives through
 * onNext with isSuccessful false and a null body(), so callers must check the status themselves.
 * Only transport or conversion failures reach onError. Calls typed Observable<Unit?> have no such
 * wrapper, so an HTTP error status arrives as an error signal instead.
 */
interface RetrofitRequestInterface {
    /**
     * Only device headers are sent, with no token or user-id, so this call can run when no session
     * values exist yet. The platform Int is written into the header as its decimal text.
     */
    @POST("user/createGuestUser/")
    fun createGuestUser(
        @Header("platform") platform: Int ,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: CreateGuestUserRequest
    ): Observable<Response<CreateGuestUserResponse>>

    /**
     * This is a body-only call with no headers at all, so the server receives neither device nor
     * session data with it. A rejected name still comes back through onNext inside the Response
     * rather than as an error.
     */
    @POST("user/validateUsername/")
    fun validateUserName(@Body request: ValidateUserNameRequest): Observable<Response<ValidateUserNameResponse>>

    /**
     * This call has the same header-less shape as validateUserName. When the status is not 2xx the
     * typed body is null and the server's reply is only readable through errorBody().
     */
    @POST("user/otpValidation/")
    fun validateOTP(@Body request: ValidateOTPRequest): Observable<Response<ValidateOTPResponse>>


    /**
     * This call reuses SendOTPRequest, the same body model as sendOTP, but posts to
     * user/updatePhone and decodes the reply as LogoutResponse. Token and user-id are nullable
     * here, and Retrofit leaves a header out of the request when its argument is null instead of
     * sending an empty value.
     */
    @POST("user/updatePhone")
    fun callUpdatePhoneNumber(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: SendOTPRequest
    ): Observable<Response<LogoutResponse>>


    /**
     * This call sends no headers. Paths are resolved exactly as written, so the trailing slash
     * matters: user/otp/ and user/otp are different URLs to the server.
     */
    @POST("user/otp/")
    fun sendOTP(@Body request: SendOTPRequest): Observable<Response<SendOTPResponse>>


    /**
     * Token and user-id are non-null Kotlin types here, so a caller holding nullable session
     * values must check them before the call compiles. Every session header is therefore always
     * present on this request.
     */
    @POST("user/updateUsername/")
    fun updateUsername(
        @Header("token") token: String, @Header("user-id") userId: Int,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: UpdateUserNameRequest
    ): Observable<Response<UpdateUserProfileResponse>>

    /**
     * This call has the same header contract and the same UpdateUserProfileResponse result as
     * updateUsername, but posts an UpdateDescriptionRequest to user/updateBio/.
     */
    @POST("user/updateBio/")
    fun updateDescription(
        @Header("token") token: String, @Header("user-id") userId: Int,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String,
        @Header("app-version") version: String, @Body request: UpdateDescriptionRequest
    ): Observable<Response<UpdateUserProfileResponse>>

    /**
     * The path is user/getUser/, whatever the method name suggests. Token may be null and is then
     * omitted, but user-id is a non-null Int, so a missing id must be resolved before calling.
     */
    @POST("user/getUser/")
    fun updateUser(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: UpdateGetUserRequest
    ): Observable<Response<UpdateGetUserResponse>>

    /**
     * All five headers are non-null here, so registration always carries a full session header set
     * alongside the serialized UserRegistrationRequest.
     */
    @POST("user/registration/")
    fun registerUser(
        @Header("token") token: String, @Header("user-id") userId: Int,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String,
        @Header("app-version") version: String, @Body request: UserRegistrationRequest
    ): Observable<Response<UserRegistrationResponse>>

    @POST("user/logout/")
    fun logout(
        @Header("token") token: String?, @Header("user-id") userId: Int,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String,
        @Header("app-version") version: String, @Body request: LogoutRequest?
    ): Observable<Response<LogoutResponse>>

  /**
   * Both token and user-id may be null, so this request can be sent with neither session header;
   * Retrofit then simply leaves them out.
   */
  @POST("user/publicUser/")
  fun publicUser(
      @Header("token") token: String?, @Header
      ("user-id") userId: Int?, @Header("platform") platform: Int,
      @Header("device-id") deviceId: String, @Header("app-version") version: String,
      @Body request: PublicUserRequest?
  ): Observable<Response<PublicUserResponse>>

    /**
     * community/block and the three flag calls below all decode into CommunityFlaggingResponse, so
     * a single result handler can serve any of them. Each one differs only in path and request
     * model.
     */
    @POST("community/block/")
    fun callCommunityBlock(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: CommunityBlockRequest?
    ): Observable<Response<CommunityFlaggingResponse>>


    /**
     * The header set is identical to callCommunityBlock. Comments are targeted by posting a
     * CommunityCommentFlagRequest to community/comments/flag/.
     */
    @POST("community/comments/flag/")
    fun callCommunityCommentFlag(
        @Header("token") token: String?,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: CommunityCommentFlagRequest?
    ): Observable<Response<CommunityFlaggingResponse>>


    /**
     * This call follows the same pattern as the comment flag, with a CommunityStreamFlagRequest
     * posted to community/streams/flag/.
     */
    @POST("community/streams/flag/")
    fun callCommunityStreamFlag(
        @Header("token") token: String?,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: CommunityStreamFlagRequest?
    ): Observable<Response<CommunityFlaggingResponse>>


    /**
     * This call follows the same pattern for threads: a CommunityThreadFlagRequest posted to
     * community/threads/flag/.
     */
    @POST("community/threads/flag/")
    fun callCommunityThreadFlag(
        @Header("token") token: String?,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: CommunityThreadFlagRequest?
    ): Observable<Response<CommunityFlaggingResponse>>

    /**
     * The parameter named token1 still fills the token header. It is non-null, unlike the poll
     * vote below, so this request always carries a token. The path has no trailing slash.
     */
    @POST("community/updateLike")
    fun updateCommunityLike(
        @Header("token") token1: String,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body body: UpdateCommunityLikeRequest
    ): Observable<Response<UpdateCommunityLikeResponse>>

    /**
     * Token and body are both nullable here. A null token is dropped from the headers, but a null
     * body is still rejected when the request is built.
     */
    @POST("community/voteCommunityPoll")
    fun callCommunityVotePoll(
        @Header("token") token: String?,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: CommunityVotePollRequest?
    ): Observable<Response<CommunityPollVoteResponse>>

    @POST("community/threads/get")
    fun getCommunityThreads(
        @Header("token") token: String,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: CommunityThreadStreamRequest?
    ): Observable<Response<CommunityThreadsResponse>>

    /**
     * Top-level comments are requested with a CommunityCommentsRequest. Nested comments are
     * fetched separately through community/comments/getChildren below, which has its own response
     * type.
     */
    @POST("community/comments/get")
    fun getCommunityThreadsComments(
        @Header("token") token: String,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: CommunityCommentsRequest?
    ): Observable<Response<CommunityThreadsCommentsResponse>>

    /**
     * This path keeps a trailing slash while the neighbouring community reads do not. Each path
     * must match the server's route exactly as written.
     */
    @POST("community/threadDetails/")
    fun getCommunityThreadsDetails(
        @Header("token") token: String,
        @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: CommunityDetailsRequest?
    ): Observable<Response<CommunityThreadsDetailsResponse>>

    /**
     * Children of a comment decode into CommunityCommentGetChildrenResponse, a type separate from
     * the top-level CommunityThreadsCommentsResponse.
     */
    @POST("community/comments/getChildren")
    fun getCommunityCommentChildrens(
        @Header("token") token: String,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: CommunityCommentGetChildrenRequest?
    ): Observable<Response<CommunityCommentGetChildrenResponse>>

    /**
     * Community live streams are read with the same header contract as the other community reads:
     * a required token and an optional user-id.
     */
    @POST("community/streams/get")
    fun getCommunityLiveStreams(
        @Header("token") token: String,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: CommunityThreadLiveStreamRequest?
    ): Observable<Response<CommunityLiveStreamResponse>>

    /**
     * This call has no body, so the headers alone identify whose settings are returned. The
     * matching write is updateNotificationSettings just below, which sends a
     * NotificationUpdateRequest.
     */
    @POST("user/getNotificationSettings/")
    fun getNotificationSettings(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String
    ): Observable<Response<GetNotificationSettingsResponse>>

    //update Notification Settings
    @POST("user/updateNotificationSettings")
    fun updateNotificationSettings(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body notificationUpdateRequest: NotificationUpdateRequest?
    ): Observable<Response<UpdateNotificationSettingsResponse>>

    /**
     * This call has no headers and no Response wrapper. The stream emits Unit on a 2xx reply and
     * signals an HttpException for any other status, so subscribers need an onError handler to see
     * failures.
     */
    @POST("user/updateDeviceToken")
    fun updateDeviceToken(@Body request: UpdateDeviceTokenRequest?): Observable<Unit?>

  /**
   * pageVisit is overloaded. This version posts a PageVisitRequest to user/pageVisit/, while the
   * one below posts a TrackReferralRequest to user/referral, so the static type of the body
   * argument picks the endpoint. Here device-id and app-version may also be null and are then left
   * out.
   */
  @POST("user/pageVisit/") fun pageVisit(@Header("token") token: String?, @Header
  ("user-id") userId: Int?, @Header("platform") platform: Int, @Header("device-id") deviceId:
  String?, @Header("app-version") version: String?, @Body request: PageVisitRequest?):
  Observable<Unit?>

    /**
     * The result is a Unit stream with the same error semantics as updateDeviceToken: success
     * emits Unit and any non-2xx status becomes an error.
     */
    @POST("user/appSession")
    fun appSession(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: AppSessionRequest?
    ): Observable<Unit?>

    /**
     * This is the second pageVisit overload, whose path is user/referral. A caller reaches it only
     * by passing a value typed as TrackReferralRequest, and unlike the first overload it requires
     * non-null device-id and app-version.
     */
    @POST("user/referral")
    fun pageVisit(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: TrackReferralRequest?
    ): Observable<Unit?>

    /**
     * This call is body-only, with no session or device headers, so the asset lookup depends
     * solely on the GetServerAssetRequest contents.
     */
    @POST("user/getAsset")
    fun getServerAsset(@Body acceptTosRequest: GetServerAssetRequest):
            Observable<Response<ServerAssetResponse>>


  /**
   * Token and user-id are non-null here, while device-id and app-version may be null and are then
   * omitted from the request.
   */
  @POST("broadcaster/validate") fun validateBroadcast(@Header("token") token: String, @Header
  ("user-id") userId: Int, @Header("platform") platform: Int, @Header("device-id") deviceId:
  String?, @Header("app-version") version: String?, @Body request: ValidateBroadcastRequest?):
  Observable<Response<ValidateBroadCastResponse>>

    /**
     * Every header except platform is nullable here and in endBroadcast. A missing value is left
     * out of the request rather than stopping the call, so the server decides how to treat an
     * incomplete header set.
     */
    @POST("broadcaster/newLiveSession/")
    fun startBroadcast(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?, @Header("app-version") version: String?,
        @Body request: StartBroadcastRequest?
    ): Observable<Response<StartBroadCastResponse>>

    /**
     * This call has the same nullable header contract as startBroadcast. The end request and its
     * EndBroadCastResponse are separate models from the start pair.
     */
    @POST("broadcaster/endLiveSession/")
    fun endBroadcast(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?, @Header("app-version") version: String?,
        @Body request: EndBroadcastRequest?
    ): Observable<Response<EndBroadCastResponse>>

    /**
     * This call and validateAudienceApi post the same ValidateAudienceRequest to the same
     * audience/validate/ path. They differ only in decoding: this one produces a typed
     * ValidateAudienceResponse.
     */
    @POST("audience/validate/")
    fun validateAudience(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: ValidateAudienceRequest?
    ): Observable<Response<ValidateAudienceResponse>>

    /**
     * This raw variant decodes the same reply into a Gson JsonObject, so fields outside
     * ValidateAudienceResponse stay reachable. Nothing is type-checked, though, so a missing or
     * renamed key only shows up when it is read.
     */
    @POST("audience/validate/")
    fun validateAudienceApi(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: ValidateAudienceRequest?
    ): Observable<Response<JsonObject>>

    /**
     * The reply is also decoded as a raw JsonObject, leaving field access and type checks to the
     * subscriber.
     */
    @POST("audience/videoValidate")
    fun getVideoValidate(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body body: VideoValidateRequest?
    ): Observable<Response<JsonObject>>


    /**
     * startAudienceSession and endAudienceSession share an identical header contract. Each has its
     * own request and response model.
     */
    @POST("audience/session/")
    fun startAudienceSession(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: StartAudienceSessionRequest?
    ): Observable<Response<StartAudienceSessionResponse>>

    /**
     * This call sends an EndAudienceSessionRequest to audience/endSession/ and decodes an
     * EndAudienceSessionResponse.
     */
    @POST("audience/endSession/")
    fun endAudienceSession(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: EndAudienceSessionRequest?
    ): Observable<Response<EndAudienceSessionResponse>>


    /**
     * This returns Single rather than Observable, so the subscriber gets exactly one onSuccess
     * with the Response or one onError, matching the single request.
     */
    @POST("broadcaster/multiStreamStart/")
    fun callMultiStreamStart(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: MultiStreamStartRequest?
    ): Single<Response<MultiStreamStartResponse>>

    /**
     * Within the multi-stream calls, only this one returns an Observable, while start and both end
     * calls return Single, so callers of this flow handle both stream types.
     */
    @POST("broadcaster/multiStreamRequest/")
    fun callMultiStreamRequest(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: MultiStreamRequest?
    ): Observable<Response<MultiStreamResponse>>



    /**
     * callMultiStreamEndAudience and callMultiStreamEndBroadcast share the path
     * broadcaster/multiStreamEnd/, the header contract and MultiStreamEndResponse. Any difference
     * the server sees between them must therefore come from the serialized request body.
     */
    @POST("broadcaster/multiStreamEnd/")
    fun callMultiStreamEndAudience(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: MultiStreamEndAudienceRequest?
    ): Single<Response<MultiStreamEndResponse>>

    /**
     * This is the broadcast-side end call. It has the same path and result as
     * callMultiStreamEndAudience but posts a MultiStreamEndBroadcastRequest.
     */
    @POST("broadcaster/multiStreamEnd/")
    fun callMultiStreamEndBroadcast(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: MultiStreamEndBroadcastRequest?
    ): Single<Response<MultiStreamEndResponse>>

    /**
     * This call posts a PurchaseStreamRequest to audience/purchaseStream and decodes a
     * PurchaseStreamResponse. The path has no trailing slash.
     */
    @POST("audience/purchaseStream")
    fun purchaseStream(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: PurchaseStreamRequest?
    ):
            Observable<Response<PurchaseStreamResponse>>

    /**
     * blockUser and unBlockUser return Single and decode into MediaUploadResponse. deleteMessage
     * and the subscription calls below reuse that same response type.
     */
    @POST("broadcaster/blockUser/")
    fun blockUser(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: BlockUserRequest?
    ): Single<Response<MediaUploadResponse>>

    /**
     * This mirrors blockUser, posting an UnBlockUserRequest to broadcaster/unblockUser/.
     */
    @POST("broadcaster/unblockUser/")
    fun unBlockUser(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: UnBlockUserRequest?
    ): Single<Response<MediaUploadResponse>>

    /**
     * Message history is read with POST so the MessageHistoryRequest can travel in the body. Token
     * and user-id may be null.
     */
    @POST("broadcaster/userMessageHistory/")
    fun getMessageHistory(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String, @Header("app-version") version: String,
        @Body request: MessageHistoryRequest?
    ): Observable<Response<MessageHistoryResponse>>

    /**
     * Token and body are non-null Kotlin types here, so the null-body rejection that affects the
     * nullable calls cannot happen on this one.
     */
    @POST("broadcaster/isUserBlocked/")
    fun getBlockedUser(
        @Header("token") token: String, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: GetBlockedUserRequest
    ): Observable<Response<GetBlockedUserResponse>>

    /**
     * The body is non-null, as in getBlockedUser, and the reply is decoded as MediaUploadResponse
     * like the block calls.
     */
    @POST("broadcaster/deleteMessage/")
    fun deleteMessage(
        @Header("token") token: String, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String,
        @Header("app-version") version: String,
        @Body request: DeleteMessageRequest
    ): Observable<Response<MediaUploadResponse>>

    /**
     * This call sends device headers only, with no body. Retrofit still attaches an empty request
     * body because POST requires one.
     */
    @POST("user/tweaks/")
    fun getTweakDetails(
        @Header("platform") platform: Int, @Header("device-id") deviceId:
        String?, @Header("app-version") version: String?
    ): Observable<Response<TweaksResponse>>

    /**
     * followDetails and getFollowersList send the same FollowDetailsRequest and decode the same
     * FollowDetailsResponse; only the path differs.
     */
    @POST("user/followDetails/")
    fun followDetails(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?, @Header("app-version") version: String?,
        @Body request: FollowDetailsRequest?
    ):
            Observable<Response<FollowDetailsResponse>>

    /**
     * This path has no trailing slash, unlike user/followDetails/, and routes must match exactly
     * as written.
     */
    @POST("user/getFollowersList")
    fun getFollowersList(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?, @Header("app-version") version: String?,
        @Body request: FollowDetailsRequest?
    ):
            Observable<Response<FollowDetailsResponse>>

    /**
     * follow and unFollow share the FollowandUnFollowRequest body and the
     * FollowAndUnFollowResponse result, so the path alone decides the action.
     */
    @POST("user/follow/")
    fun follow(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId:
        String?, @Header("app-version") version: String?, @Body request: FollowandUnFollowRequest?
    ):
            Observable<Response<FollowAndUnFollowResponse>>

    /**
     * This is the reverse of follow, with an identical signature, posting to user/unfollow/.
     */
    @POST("user/unfollow/")
    fun unFollow(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId:
        String?, @Header("app-version") version: String?, @Body request: FollowandUnFollowRequest?
    ):
            Observable<Response<FollowAndUnFollowResponse>>

    /**
     * Token is non-null here, unlike follow and unFollow, so a token header is always present for
     * followAll.
     */
    @POST("user/followAll")
    fun followAll(
        @Header("token") token: String, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId:
        String?, @Header("app-version") version: String?, @Body request: FollowAllRequest?
    ): Observable<Response<FollowAllResponse>>

    /**
     * Token, user-id, device-id and app-version are all nullable; any null one is dropped from the
     * request headers.
     */
    @POST("like/post/")
    fun like(
        @Header("token") token: String?,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?, @Body request: LikeRequest?
    ): Observable<Response<LikeResponse>>

    /**
     * This call has no body and a non-null user-id, so the headers alone select whose live
     * sessions are returned.
     */
    @POST("broadcaster/getLiveSessions/")
    fun getLiveSession(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int, @Header("platform") platform: Int, @Header(
            "device-id"
        ) deviceId: String?, @Header("app-version") version: String?
    ): Observable<Response<GetLiveSessionsResponse>>

    /**
     * This call has no body and only the standard headers. The configuration comes back typed as
     * PhenixSdkConfigResponse.
     */
    @POST("broadcaster/getPhenixSdkConfig")
    fun getPhenixSdkConfig(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?, @Header("app-version") version: String?
    ): Observable<Response<PhenixSdkConfigResponse>>

    /**
     * A single video is decoded as a raw JsonObject, while the list calls below use
     * GetRecordedVideoResponse.
     */
    @POST("broadcaster/getVideo/")
    fun broadcasterVideo(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?, @Body request: GetBroadcasterSingleVideo?
    ):
            Observable<Response<JsonObject>>


    /**
     * All videos, recorded videos and the getMoreRecordedVideos call all decode into
     * GetRecordedVideoResponse, so one consumer can read any of their results.
     */
    @POST("broadcaster/getBroadcasterVideos/")
    fun broadcasterAllVideo(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header(
            "device-id"
        ) deviceId: String?, @Header("app-version") version: String?, @Body request:
        GetBroadcasterVideo?
    ): Observable<Response<GetRecordedVideoResponse>>

    /**
     * Deletion decodes into its own GetDeleteRecordedVideoResponse rather than the list type.
     */
    @POST("broadcaster/deleteVideo/")
    fun deleteBroadcasterVideo(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?, @Body request: DeleteBroadcasterVideoRequest?
    ): Observable<Response<GetDeleteRecordedVideoResponse>>

    /**
     * user-id is a non-null Int here, while the getMoreRecordedVideos call below accepts a null
     * user-id.
     */
    @POST("broadcaster/getRecordedVideos/")
    fun getRecordedVideo(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int, @Header("platform") platform: Int, @Header("device-id") deviceId:
        String?, @Header("app-version") version: String?, @Body request: RecordedVideoRequest?
    ):
            Observable<Response<GetRecordedVideoResponse>>

    /**
     * This call posts a RefreshRecordedVideoRequest to a different path but decodes the same
     * GetRecordedVideoResponse as getRecordedVideo.
     */
    @POST("broadcaster/getMoreRecordedVideos/")
    fun getRecordedVideoRefresh(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int, @Header("device-id") deviceId:
        String?, @Header("app-version") version: String?, @Body request: RefreshRecordedVideoRequest?
    ): Observable<Response<GetRecordedVideoResponse>>

    /**
     * This call posts a StarTransactionRequest; the result comes back as a StarTransactionResponse
     * inside Response, so a rejected transaction is a non-2xx Response rather than an error.
     */
    @POST("star/transaction/")
    fun starTransaction(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?, @Header("app-version") version: String?,
        @Body request: StarTransactionRequest?
    ):
            Observable<Response<StarTransactionResponse>>

    /**
     * This call has no body and decodes into GetEventsResponse, the same type as getEventList, so
     * both lists can share one consumer.
     */
    @POST("event/listAutographEvents/")
    fun getAutographList(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?
    ): Observable<Response<GetEventsResponse>>

    /**
     * This call shares EventDetailRequest and GetEventDetailResponse with event/details below;
     * only the path differs.
     */
    @POST("event/autographEventDetails/")
    fun getAutographDetail(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?,
        @Body request: EventDetailRequest?
    ): Observable<Response<GetEventDetailResponse>>

    ///  event apis start

    @POST("event/listEvents")
    fun getEventList(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?
    ): Observable<Response<GetEventsResponse>>


    /**
     * This call posts the same EventDetailRequest body used by the autograph detail, schedule,
     * tickets and purchase calls.
     */
    @POST("event/details")
    fun getEventDetail(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?,
        @Body request: EventDetailRequest?
    ): Observable<Response<GetEventDetailResponse>>

    /**
     * The full schedule uses the shared EventDetailRequest and decodes into
     * GetFullSheduleResponse.
     */
    @POST("event/fullSchedule")
    fun getEventFullSchedule(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?,
        @Body request: EventDetailRequest?
    ):
            Observable<Response<GetFullSheduleResponse>>


    /**
     * event/tickets and event/purchase both send EventDetailRequest and decode
     * GetEventTicketResponse, so their signatures differ only in path.
     */
    @POST("event/tickets")
    fun getEventTicket(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?,
        @Body request: EventDetailRequest?
    ):
            Observable<Response<GetEventTicketResponse>>

    /**
     * This call posts to event/purchase, whatever the get prefix of the method name suggests. It
     * reuses the detail request model as its body.
     */
    @POST("event/purchase")
    fun getEventTicketPurchase(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?,
        @Body request: EventDetailRequest?
    ):
            Observable<Response<GetEventTicketResponse>>

    /**
     * Redeeming takes its own EventTicketRedeemRequest body, unlike the other event calls, and
     * decodes GetEventTicketRedeemResponse.
     */
    @POST("event/redeem")
    fun getEventTicketRedeem(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?,
        @Body request: EventTicketRedeemRequest?
    ):
            Observable<Response<GetEventTicketRedeemResponse>>


    ////// event apis end


    // get gif categories

    @GET("categories")
    fun getGifCategories(
        @Query("key") key: String,
        @Query("anon_id") anon_id: String
    ): Observable<Response<GetGifCategoryResponse>>


    @GET("trending")
    fun getTrendingGifs(
        @Query("key") key: String,
        @Query("anon_id") anon_id: String,
        @Query("limit") limit: String?,
        @Query("pos") pos: String?
    ): Observable<Response<GetGifResponse>>


    // get gifs from categories

    @GET("search")
    fun getGifsFromCategories(
        @Query("tag") tag: String,
        @Query("key") key: String,
        @Query("anon_id") anon_id: String,
        @Query("limit") limit: String?,
        @Query("pos") pos: String?
    ): Observable<Response<GetGifResponse>>

    // register a gif share

    @GET("registershare")
    fun registerShare(
        @Query("q") q: String?,
        @Query("key") key: String,
        @Query("anon_id") anon_id: String,
        @Query("id") id: String
    ): Observable<Response<RegisterShareResponse>>


    /**
     * Only a key query parameter is sent, with no headers, so this call can run before an anon_id
     * is known.
     */
    @GET("anonid")
    fun getAnonymousId(@Query("key") key: String): Observable<Response<AnonymousIdResponse>>


    /**
     * This call posts a SubscriptionRequest to subscription/subscribeGoogleBilling/ and decodes
     * the reply as MediaUploadResponse, like the block and delete-message calls.
     */
    @POST("subscription/subscribeGoogleBilling/")
    fun subscribe(
        @Header("token") token: String?,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?, @Body request: SubscriptionRequest?
    ): Observable<Response<MediaUploadResponse>>

    /**
     * Checking a subscription uses the same nullable header contract and MediaUploadResponse
     * result as subscribe, posting an IsSubscribeRequest.
     */
    @POST("subscription/isSubscribedToGoogleBilling/")
    fun isSubscribed(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?,
        @Body request: IsSubscribeRequest?
    ):
            Observable<Response<MediaUploadResponse>>

    /**
     * This call is body-only with a non-null GetSubscriptionPaywallConfigRequest and sends no
     * session or device headers.
     */
    @POST("user/getSubscriptionPaywallConfig/")
    fun getSubscriptionPaywallConfig(
        @Body request: GetSubscriptionPaywallConfigRequest
    ): Observable<Response<SubscriptionPaywallConfigResponse>>

    //get star packages

    @POST("star/getPackages/")
    fun getStarPackage(): Observable<Response<StarPackageResponse>>

    /**
     * This call posts a StarInvoiceRequest to star/googleStarInvoice/ and decodes a
     * StarInvoicesResponse. Nullable headers are omitted when null.
     */
    @POST("star/googleStarInvoice/")
    fun starInvoice(
        @Header("token") token: String?,
        @Header("user-id") userId: Int?,
        @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?,
        @Body request: StarInvoiceRequest?
    ): Observable<Response<StarInvoicesResponse>>

    //get star type
    @POST("star/getType/")
    fun getStarType(
        @Header("token") token: String?, @Header("user-id") userId: Int?,
        @Header("platform") platform: Int, @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?
    ): Observable<Response<StarTypeResponse>>


    ///// get Help url

    @POST("user/help")
    fun getHelpUrl(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?, @Header("app-version") version: String?
    ): Observable<Response<GetHelpUrlResponse>>


    /**
     * This call posts a UserNoticeRequest to user/notice/ with the standard nullable headers and
     * decodes UserNoticeResponse.
     */
    @POST("user/notice/")
    fun fetchAnnouncement(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?, @Header("app-version") version: String?,
        @Body request: UserNoticeRequest?
    ): Observable<Response<UserNoticeResponse>>

    /**
     * This call, getRequestedSchedule and callBroadcastReschedule all decode
     * GetBroadcastScheduleResponse, so deleting, reading or rescheduling leaves the caller with
     * the same schedule type.
     */
    @POST("broadcaster/googleCalendar/deleteCalendarEvent/")
    fun callDeleteBroadcastSchedule(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int, @Header("device-id") deviceId:
        String?, @Header("app-version") version: String?, @Body request:
        DeleteBroadcastscheduleRequest?
    ):
            Observable<Response<GetBroadcastScheduleResponse>>


    //get requested schedule
    @POST("broadcaster/googleCalendar/getRequestedSchedule/")
    fun getRequestedSchedule(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int?, @Header("platform") platform: Int, @Header("device-id") deviceId:
        String?, @Header("app-version") version: String?
    ):
            Observable<Response<GetBroadcastScheduleResponse>>


    // broadcast reschedule request
    @POST("broadcaster/googleCalendar/calendarEventRequest/")
    fun callBroadcastReschedule(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int, @Header("device-id") deviceId:
        String?, @Header("app-version") version: String?, @Body request: BroadcastRescheduleRequest?
    ):
            Observable<Response<GetBroadcastScheduleResponse>>

    // accept tos

    @POST("user/tosAccepted/")
    fun callAcceptTos(
        @Header("token") token: String?, @Header(
            "user-id"
        ) userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?, @Header("app-version") version: String?,
        @Body acceptTosRequest: AcceptTosRequest?
    ): Observable<Response<AcceptTosResponse>>

    /**
     * The body is non-null here and the reply is a raw JsonObject, so the caller reads the access
     * result by key without type checking.
     */
    @POST("event/getAccessViaLocation/")
    fun getEventAccessViaLocation(
        @Header("token") token: String?, @Header
        ("user-id") userId: Int?, @Header("platform") platform: Int,
        @Header("device-id") deviceId: String?,
        @Header("app-version") version: String?,
        @Body request: EventAccessLocationRequest
    ): Observable<Response<JsonObject>>


}
