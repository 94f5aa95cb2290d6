/*
 * Pairs an optional follower detail with a following flag that defaults to false.
 */
package com.valvolio.app.models

data class FollowersModel(
    var followerDetailModel: FollowerDetailModel? = null,
    var isFollowing: Boolean = false
)
