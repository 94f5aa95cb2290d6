/*
 * Holds one event's details as read from JSON, where each property is filled from the key named in
 * its SerializedName annotation. The three session and video lists, the resource URLs, the start
 * and end times, the purchase options and the web links all travel together in one object. The
 * class is Serializable, so the whole object can be written through Java serialization.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Purchase options come as three numbered slots, one, two and three. Each slot spreads over five
 * properties with the same suffix: its text, icon URL, icon width, icon height and redirect URI.
 * For example, slot two is read from sPurchaseOptionTextTwo, sPurchaseOptionIconUrlTwo,
 * nPurchaseOptionIconTwoWidth, nPurchaseOptionIconTwoHeight and sPurchaseOptionRedirectUriTwo.
 * Java serialization of this object throws NotSerializableException if any list element type is
 * not itself Serializable.
 */
data class EventDetailModel(

    @SerializedName("live_sessions") val liveSessionModelList: List<LiveSessionModel>? = null,

    @SerializedName("upcoming_sessions") val upcomingBroadcastSessionModelList: List<UpcomingBroadcastSessionModel>? = null,

    @SerializedName("recorded_video") val recordedVideoModelList: List<RecordedVideoModel>? = null,

    @SerializedName("resource_url") val sResourceURL: String?,

    @SerializedName("second_resource_url") val sSecondResourceURL: String?,

    @SerializedName("event_id") val nEventID: Int,

    @SerializedName("event_title") val sEventTitle: String,

    @SerializedName("event_start") val lEventStart: Long,

    @SerializedName("event_end") val lEventEnd: Long,
    
    @SerializedName("purchase_option_text_one") val sPurchaseOptionTextOne: String?,
    
    @SerializedName("purchase_option_text_two") val sPurchaseOptionTextTwo: String?,
    
    @SerializedName("purchase_option_text_three") val sPurchaseOptionTextThree: String?,

    @SerializedName("purchase_option_icon_url_one") val sPurchaseOptionIconUrlOne: String?,

    @SerializedName("purchase_option_icon_url_two") val sPurchaseOptionIconUrlTwo: String?,

    @SerializedName("purchase_option_icon_url_three") val sPurchaseOptionIconUrlThree: String?,

    @SerializedName("purchase_option_icon_one_width") val nPurchaseOptionIconOneWidth: Int?,

    @SerializedName("purchase_option_icon_one_height") val nPurchaseOptionIconOneHeight: Int?,

    @SerializedName("purchase_option_icon_two_width") val nPurchaseOptionIconTwoWidth: Int?,

    @SerializedName("purchase_option_icon_two_height") val nPurchaseOptionIconTwoHeight: Int?,

    @SerializedName("purchase_option_icon_three_width") val nPurchaseOptionIconThreeWidth: Int?,

    @SerializedName("purchase_option_icon_three_height") val nPurchaseOptionIconThreeHeight: Int?,

    @SerializedName("purchase_option_redirect_uri_one") val sPurchaseOptionRedirectUriOne: String?,

    @SerializedName("purchase_option_redirect_uri_two") val sPurchaseOptionRedirectUriTwo: String?,

    @SerializedName("purchase_option_redirect_uri_three") val sPurchaseOptionRedirectUriThree: String?,

    @SerializedName("second_resource_open_ticket_modal") val bSecondResourceOpenTicketModal: Boolean = false,

    @SerializedName("block_location_access") val bBlockLocationAccess: Boolean = false,

    @SerializedName("hide_schedule") val bHideSchedule: Boolean = false,
    
    @SerializedName("weblinks") val webLinkModelList: List<WebLinkModel>

):Serializable
