/*
 * Gson model of one user activity record tying a user to a thread and comment.
 */
package com.valvolio.app.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so absent keys stay null; timestamps remain unparsed strings.
 */
data class CommunityLike(
	@SerializedName("user_id")
	val nUserID:Int?,
	@SerializedName("user_activity_id")
	val nUserActivityID:Int?,
	@SerializedName("community_thread_id")
	val nCommunityThreadId:Int?,
	@SerializedName("community_thread_comment_id")
	val nCommunityThreadCommentId:Int?,
	@SerializedName("activity_type")
	val nActivityType:Int?,
	@SerializedName("created_at")
	val sCreatedAt:String?,
	@SerializedName("updated_at")
	val sUpdatedAt:String?,
	@SerializedName("status")
	val nStatus:Int?
)
